/*
 * Static helpers that treat a null collection as empty and an index outside the list or array as a
 * miss. Each method that builds a list returns a new, resizable ArrayList.
 */
package quanodor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Null-safe list helpers. */
public class ListUtils {

    public static <T> List<T> emptyList() {
        return new ArrayList<>();
    }

    public static <T> List<T> empty() {
        return new ArrayList<>();
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static <T> List<T> asList(T[] items) {
        // Copying into an ArrayList makes the result resizable, unlike the fixed-size view from
        // Arrays.asList. A null array throws.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> toList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public static boolean contains(Collection<?> c, Object item) {
        return c != null && c.contains(item);
    }

    public static <T> T getOrNull(List<T> list, int index) {
        // Example: on a list of size 3, index 3 and index -1 both give null.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static <T> T getOrNull(T[] array, int index) {
        return array != null && index >= 0 && index < array.length ? array[index] : null;
    }
}
