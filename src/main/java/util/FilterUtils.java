package util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class FilterUtils {

    private FilterUtils() {}

    /** The first item the predicate accepts, or null. */
    public static Object findFirst(List items, Predicate<Object> predicate) {
        if (items == null) return null;
        for (Object item : items) {
            if (predicate.test(item)) return item;
        }
        return null;
    }

    /** A new list with the items the filter accepts, in their order. */
    public static <T> ArrayList<T> applyFilter(ArrayList<T> items, ContentFilter<T> filter) {
        ArrayList<T> kept = new ArrayList<>();
        for (T item : items) {
            if (filter.accept(item)) kept.add(item);
        }
        return kept;
    }
}
