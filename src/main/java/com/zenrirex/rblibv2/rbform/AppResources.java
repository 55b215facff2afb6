/*
 * Holds integer resource identifiers for the form module in nested groups: view ids, layouts and
 * styleables. Callers use, for example, AppResources.Layouts.form_row_switch to inflate a row and
 * AppResources.Ids.switch1 to find its switch. Its name matches the holder in the parent package,
 * so code that uses both must qualify one of them. The values are plain literals in public,
 * non-final static fields and are not compile-time constants.
 */
package com.zenrirex.rblibv2.rbform;

public final class AppResources {

    /**
     * A private constructor with no body prevents instances, leaving only the static groups in
     * use.
     */
    private AppResources() {
    }

    /**
     * View ids resolved with findViewById inside one inflated layout. Short names such as tvLabel
     * only need to be unique within the layout they appear in.
     */
    public abstract static class Ids {

        public static int btn1 = 0x7f0a0069;
        public static int etContent = 0x7f0a00fe;
        public static int ivChevron = 0x7f0a0181;
        public static int layContent = 0x7f0a018f;
        public static int progressBar1 = 0x7f0a023a;
        public static int rbform_etSearchQuery = 0x7f0a0245;
        public static int rbform_fastScroller = 0x7f0a0246;
        public static int rbform_recyclerView = 0x7f0a0247;
        public static int rbform_recyclerView_frame = 0x7f0a0248;
        public static int rbform_toolbar = 0x7f0a0249;
        public static int spinner1 = 0x7f0a029f;
        public static int switch1 = 0x7f0a02bb;
        public static int textInputLayout = 0x7f0a02d0;
        public static int tvContent = 0x7f0a02fd;
        public static int tvCurrencySymbol = 0x7f0a0301;
        public static int tvDescription = 0x7f0a0306;
        public static int tvLabel = 0x7f0a030d;
        public static int tvSubtitle = 0x7f0a0318;
    }

    /**
     * Layout identifiers passed to inflation, one per form row, section, button or spinner item.
     */
    public abstract static class Layouts {
        public static int d_fragment_full_screen_select = 0x7f0d0041;
        public static int flex_item_full_screen_select = 0x7f0d0061;
        public static int flex_item_full_screen_select_header = 0x7f0d0062;
        public static int form_button = 0x7f0d006a;
        public static int form_button_borderless = 0x7f0d006b;
        public static int form_button_outlined = 0x7f0d006c;
        public static int form_labeled_section = 0x7f0d006d;
        public static int form_labeled_section_simple = 0x7f0d006e;
        public static int form_row_edittext = 0x7f0d006f;
        public static int form_row_edittext_multiline = 0x7f0d0070;
        public static int form_row_edittext_validator = 0x7f0d0071;
        public static int form_row_labeled_edittext = 0x7f0d0072;
        public static int form_row_labeled_edittext_number = 0x7f0d0073;
        public static int form_row_labeled_spinner_dialog = 0x7f0d0074;
        public static int form_row_labeled_spinner_dropdown = 0x7f0d0075;
        public static int form_row_labeled_text = 0x7f0d0076;
        public static int form_row_progress_indicator = 0x7f0d0077;
        public static int form_row_recycler_view = 0x7f0d0078;
        public static int form_row_switch = 0x7f0d0079;
        public static int form_row_text = 0x7f0d007a;
        public static int form_row_title = 0x7f0d007b;
        public static int form_section = 0x7f0d007c;
        public static int form_section_box = 0x7f0d007d;
        public static int form_section_simple = 0x7f0d007e;
        public static int form_simple_spinner_dropdown_item = 0x7f0d007f;
        public static int form_simple_spinner_item = 0x7f0d0080;
        public static int form_simple_spinner_item_end_aligned = 0x7f0d0081;
    }

    /**
     * Both index constants are 0, and each array holds a single attribute. So index 0 is the only
     * valid position when reading PassFocusConstraintLayout or PassFocusLinearLayout attributes.
     */
    public abstract static class Styleables {
        public static int PassFocusConstraintLayout_constraintFocusId = 0;
        public static int PassFocusLinearLayout_focusId = 0;
        public static int[] PassFocusConstraintLayout = { 0x7f04014b };
        public static int[] PassFocusLinearLayout = { 0x7f040230 };
    }
}
