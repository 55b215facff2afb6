package viewholder;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The holders an item has bound, held weakly so recycled-away views can be collected. Each holder
 * is kept once however often it binds.
 */
public class BoundHolderList<T extends RecyclerView.ViewHolder> {

    private final List<WeakReference<T>> holders = new ArrayList<>();

    public void add(T holder) {
        Iterator<WeakReference<T>> it = holders.iterator();
        while (it.hasNext()) {
            T existing = it.next().get();
            if (existing == null) {
                it.remove();
            } else if (existing == holder) {
                return;
            }
        }
        holders.add(new WeakReference<>(holder));
    }

    public void forEach(Consumer<T> action) {
        for (WeakReference<T> ref : new ArrayList<>(holders)) {
            T holder = ref.get();
            if (holder == null) {
                holders.remove(ref);
            } else {
                action.accept(holder);
            }
        }
    }
}
