package quanodor;

/**
 * A panel's host: the panel's close and save buttons end up here.
 */
public interface BaseCallback extends BaseListener {
    default void close() {
    }

    default void save() {
    }
}
