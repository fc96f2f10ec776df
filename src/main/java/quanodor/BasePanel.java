package quanodor;

/**
 * The name most editor panels extend; everything is in ItemView, the type the menus hold.
 */
public abstract class BasePanel<T> extends ItemView<T> {
}
