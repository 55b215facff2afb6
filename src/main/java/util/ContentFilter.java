package util;

/** Decides which items of a section stay shown. */
public interface ContentFilter<T> {
    boolean accept(T item);
}
