/*
 * Gives ItemAdapter items their default behaviour inside a FlexibleAdapter list. The flag fields
 * back the is and set methods. FlexibleAdapter's createViewHolder and bindViewHolder calls are
 * forwarded to createHolder and bindHolderWithPayloads, with the adapter cast to ItemListAdapter.
 * A concrete subclass must still supply getLayoutRes, createHolder and bindHolderWithPayloads,
 * because none of them is implemented here. Bubble text is taken from getPositionLabel, so both
 * show the same one-based number.
 */
package app.tfs.adapter;

import androidx.recyclerview.widget.RecyclerView;

import recycler.ItemListAdapter;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Defaults for ItemAdapter. All flags start true except hidden. Bind, click and long-click do
 * nothing, and every other adapter counts as compatible. enabled and selectable have no setters
 * here.
 */
public abstract class BaseItemAdapter extends AbstractFlexibleItem<FlexibleViewHolder>
        implements ItemAdapter {

    protected boolean enabled = true;
    protected boolean hidden = false;
    protected boolean dismissible = true;
    protected boolean draggable = true;
    protected boolean selectable = true;

    /**
     * Redeclared abstract so that it serves both the ItemAdapter contract and IFlexible's layout
     * requirement, and getCount returns its value as well.
     */
    @Override
    public abstract int getLayoutRes();

    @Override
    public boolean isSelectable(){
        return this.selectable;
    }

    @Override
    public boolean isDraggable(){
        return this.draggable;
    }

    @Override
    public boolean isHidden(){return this.hidden;}

    @Override
    public void bindHolder(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position){

    }

    @Override
    public void setHidden(boolean hidden){this.hidden = hidden;}

    @Override
    public void setDraggable(boolean draggable){this.draggable = draggable;}

    @Override
    public boolean isEnabled(){return this.enabled;}

    @Override
    public boolean isDismissible(){return this.dismissible;}

    @Override
    public void onItemClick(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position){

    }

    /**
     * Labels are one-based, so position 0 gives "1" and position 9 gives "10".
     */
    @Override
    public String getPositionLabel(int position){return String.valueOf(position+1);}

    /**
     * Delegates to getLayoutRes, so subclasses only need to implement that one.
     */
    @Override
    public int getCount(){return this.getLayoutRes();}

    @Override
    public boolean isCompatibleWith(ItemAdapter other){return true;}

    @Override
    public void onItemLongClick(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int position){

    }

    @Override
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    // FlexibleAdapter's item calls, answered by the members above.
    @Override
    public FlexibleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter){return (FlexibleViewHolder) this.createHolder(view, (ItemListAdapter) (FlexibleAdapter) adapter);}

    /**
     * Payloads are passed on unchanged. The cast throws ClassCastException at run time if this
     * item is ever bound by an adapter that is not an ItemListAdapter, and the same holds for
     * createViewHolder.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, FlexibleViewHolder holder, int position, List<Object> payloads){this.bindHolderWithPayloads((ItemListAdapter) (FlexibleAdapter) adapter, holder, position, payloads);}

    /**
     * The bubble shows the same one-based label, so position 4 shows "5".
     */
    @Override
    public String getBubbleText(int position){return this.getPositionLabel(position);}
}
