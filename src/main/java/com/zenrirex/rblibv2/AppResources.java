/*
 * Holds integer resource identifiers for the library, grouped by resource kind in nested classes.
 * Callers can write AppResources.Strings.up or AppResources.Layouts.rblib_date_picker instead of
 * literal numbers. Nothing is computed here: every value is a fixed literal. The Styleables group
 * pairs each attribute array with index constants that name positions in it. The fields are
 * public, static and not final, so any code can reassign them and none of them is a compile-time
 * constant, which also rules them out as switch case labels.
 */
package com.zenrirex.rblibv2;

public final class AppResources {

    /**
     * The private, empty constructor keeps this holder from being instantiated, so only its static
     * nested members are reached.
     */
    private AppResources() {
    }

    /**
     * Abstract, so the group itself cannot be instantiated. isTablet is the identifier of a
     * boolean resource; the true or false value is read through Resources.getBoolean at runtime.
     */
    public abstract static class Bools {
        public static int isTablet = 0x7f050006;
    }

    /**
     * View identifiers, looked up inside an inflated layout with findViewById, so a given id only
     * has to be unique within the layout that uses it.
     */
    public abstract static class Ids {

        public static int calendar_view = 0x7f0a0097;
        public static int day = 0x7f0a00c9;
        public static int imageView1 = 0x7f0a0171;
        public static int month = 0x7f0a01d3;
        public static int number_picker = 0x7f0a020c;
        public static int pickers = 0x7f0a022e;
        public static int rblib_hostFragmentContainer = 0x7f0a024a;
        public static int textView1 = 0x7f0a02d5;
        public static int text_dialog_message = 0x7f0a02d6;
        public static int year = 0x7f0a0342;
    }

    /**
     * Layout identifiers that are passed to a LayoutInflater to build a view tree.
     */
    public abstract static class Layouts {
        public static int preference_number_picker_dialog = 0x7f0d00e6;
        public static int rblib_date_picker = 0x7f0d00ee;
        public static int rblib_filepicker_item = 0x7f0d00ef;
        public static int rblib_nav_host_fragment = 0x7f0d00f0;
        public static int rblib_number_picker_item = 0x7f0d00f1;
        public static int rblib_number_picker_label = 0x7f0d00f2;
        public static int view_bottom_sheet_item_twoline = 0x7f0d00f7;
        public static int view_bottom_sheet_menu = 0x7f0d00f9;
    }

    /**
     * String identifiers that are turned into text at runtime, for example with Context.getString,
     * so the text shown follows the device locale's resources.
     */
    public abstract static class Strings {
        public static int _click_to_report_issue = 0x7f130000;
        public static int _generating_report = 0x7f130001;
        public static int hide = 0x7f1300df;
        public static int market_not_supported_msg = 0x7f130105;
        public static int market_not_supported_title = 0x7f130106;
        public static int no_apps_call = 0x7f13016e;
        public static int no_apps_email = 0x7f13016f;
        public static int no_apps_map = 0x7f130170;
        public static int no_apps_sms = 0x7f130171;
        public static int no_apps_url = 0x7f130172;
        public static int number_outside_limit = 0x7f130178;
        public static int purchase_error = 0x7f13019b;
        public static int rblib_lorem = 0x7f13019d;
        public static int send_issue_report = 0x7f1301be;
        public static int send_x_issue_report = 0x7f1301bf;
        public static int testing_x = 0x7f1301d7;
        public static int up = 0x7f1301e6;
    }

    /**
     * Style and theme identifiers, applied for example through setTheme or a view's style
     * attribute.
     */
    public abstract static class Styles {
        public static int Theme_RBLib = 0x7f1402bd;
        public static int Theme_RBLib_CardStyle = 0x7f1402be;
        public static int Theme_RBLib_CardStyle_Caption = 0x7f1402bf;
        public static int Theme_RBLib_CardStyle_Dark = 0x7f1402c0;
        public static int Theme_RBLib_CardStyle_FormLabel = 0x7f1402c1;
        public static int Theme_RBLib_CardStyle_Subhead = 0x7f1402c2;
        public static int Theme_RBLib_CardStyle_Text = 0x7f1402c3;
        public static int Theme_RBLib_CardStyle_Title = 0x7f1402c4;
        public static int Theme_RBLib_Light = 0x7f1402c5;
        public static int Theme_RBLib_Light_DarkActionBar = 0x7f1402c6;
        public static int Theme_RBLib_Light_NoActionBar = 0x7f1402c7;
        public static int Theme_RBLib_NoActionBar = 0x7f1402c8;
        public static int WindowAnimationsSlideUpDown = 0x7f1404b8;
    }

    /**
     * Each int[] lists attribute identifiers in a fixed order. Each plain int with the same prefix
     * is an index into that array, not an identifier. For example, ToggleCard_onColor = 3 selects
     * the fourth entry of ToggleCard. If an array is reordered without updating its indices,
     * attribute reads return the wrong attribute.
     */
    public abstract static class Styleables {
        public static int AutoResizeTextView_allowGrow = 0;
        public static int AutoResizeTextView_allowShrink = 1;
        public static int BoundedLinearLayout_bounded_height = 0;
        public static int BoundedLinearLayout_bounded_width = 1;
        public static int CustomPaddingCardView_cardUseCompatPadding_bottom = 0;
        public static int CustomPaddingCardView_cardUseCompatPadding_left = 1;
        public static int CustomPaddingCardView_cardUseCompatPadding_right = 2;
        public static int CustomPaddingCardView_cardUseCompatPadding_top = 3;
        /**
         * NumberPickerDialogPreference lists exactly two attributes, so 0 and 1 are its only valid
         * indices, and reads use these two names rather than raw numbers.
         */
        public static int NumberPickerDialogPreference_android_max = 0;
        public static int NumberPickerDialogPreference_min = 1;
        public static int ToggleCard_isChecked = 0;
        public static int ToggleCard_offColor = 1;
        public static int ToggleCard_offTextColor = 2;
        public static int ToggleCard_onColor = 3;
        public static int ToggleCard_onTextColor = 4;
        /**
         * The array lengths match the index counts above: two for AutoResizeTextView, two for
         * BoundedLinearLayout, four for CustomPaddingCardView, two for
         * NumberPickerDialogPreference and five for ToggleCard. This keeps every index constant in
         * range.
         */
        public static int[] AutoResizeTextView = { 0x7f040035, 0x7f040036 };
        public static int[] BoundedLinearLayout = { 0x7f04008e, 0x7f04008f };
        public static int[] CustomPaddingCardView = { 0x7f0400b4, 0x7f0400b5, 0x7f0400b6, 0x7f0400b7 };
        public static int[] NumberPickerDialogPreference = { 0x01010136, 0x7f04036a };
        public static int[] ToggleCard = { 0x7f04027a, 0x7f0403b1, 0x7f0403b2, 0x7f0403b4, 0x7f0403bb };
    }
}
