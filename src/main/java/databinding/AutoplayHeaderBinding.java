/*
 * Binds the autoplay header, a LinearLayout whose one bound view is the autoplay switch; callers
 * pass an already inflated view to bind.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import app.tfs.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Views of layout/content_header_autoplay, found by id.
 */
public final class AutoplayHeaderBinding {
    private final LinearLayout rootView;
    public final SwitchMaterial autoplaySwitch;

    private AutoplayHeaderBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // If the layout lacks the autoplaySwitch id, findViewById returns null and so does this
        // field.
        autoplaySwitch = rootView.findViewById(R.id.autoplaySwitch);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static AutoplayHeaderBinding bind(View rootView) {
        return new AutoplayHeaderBinding((LinearLayout) rootView);
    }
}
