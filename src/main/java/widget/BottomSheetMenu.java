/*
 * The setters only record settings and return this for chaining; nothing is inflated until show.
 * Each show builds a fresh dialog from every item added so far, in addItem order. The listener
 * field is read when a row is tapped, not when show runs.
 */
package widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import app.tfs.R;

/**
 * A bottom sheet listing choices. The sheet layout holds a title (tvTitle) and a container for
 * the rows; each row is the item layout with tvTitle and tvSubtitle, and the item binder may set
 * up anything else in it. Choosing a row closes the sheet and reports the row's id and data.
 */
public class BottomSheetMenu {
    /**
     * Runs once per row after its title and subtitle are set, so it can override them or wire up
     * other views.
     */
    public interface ItemBinder {
        void bind(View view, ItemHolder item);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int id, Object data);
    }

    /**
     * The constructor is package-private, so rows are created only through addItem.
     */
    public static class ItemHolder {
        public final int id;
        public final String title;
        public final String subtitle;
        public final Object data;

        ItemHolder(int id, String title, String subtitle, Object data) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.data = data;
        }
    }

    private final Context context;
    @LayoutRes
    private final int sheetLayout;
    /**
     * Has no default, so it must be set before show whenever items have been added.
     */
    @LayoutRes
    private int itemLayout;
    private String title;
    private ItemBinder itemBinder;
    private OnItemSelectedListener listener;
    /**
     * The list is never cleared, so calling show a second time shows the same rows again.
     */
    private final List<ItemHolder> items = new ArrayList<>();

    public BottomSheetMenu(Context context, @LayoutRes int sheetLayout) {
        this.context = context;
        this.sheetLayout = sheetLayout;
    }

    public BottomSheetMenu setTitle(String title) {
        this.title = title;
        return this;
    }

    public BottomSheetMenu setItemLayout(@LayoutRes int itemLayout) {
        this.itemLayout = itemLayout;
        return this;
    }

    public BottomSheetMenu setItemBinder(ItemBinder itemBinder) {
        this.itemBinder = itemBinder;
        return this;
    }

    public BottomSheetMenu addItem(int id, String title, String subtitle, Object data) {
        items.add(new ItemHolder(id, title, subtitle, data));
        return this;
    }

    public BottomSheetMenu setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, because setContentView below places it in the dialog.
        View sheet = inflater.inflate(sheetLayout, null, false);
        setTextOrHide(sheet.findViewById(R.id.tvTitle), title);

        ViewGroup container = sheet.findViewById(R.id.container);
        for (ItemHolder item : items) {
            // Inflated against the container so its layout params apply, but attached only by
            // addView below.
            View row = inflater.inflate(itemLayout, container, false);
            setTextOrHide(row.findViewById(R.id.tvTitle), item.title);
            setTextOrHide(row.findViewById(R.id.tvSubtitle), item.subtitle);
            if (itemBinder != null) {
                itemBinder.bind(row, item);
            }
            // The sheet is dismissed first, and only then does the listener, if one is set, get
            // the row's id and data; with no listener a tap just closes the sheet.
            row.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemSelected(item.id, item.data);
                }
            });
            container.addView(row);
        }

        dialog.setContentView(sheet);
        dialog.show();
    }

    /**
     * A layout that lacks the view is tolerated, and null or empty text hides the view instead of
     * leaving a blank gap.
     */
    private static void setTextOrHide(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
