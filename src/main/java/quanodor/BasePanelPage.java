/*
 * Adds nothing to BasePanel; it only provides a separate abstract base type.
 */
package quanodor;

public abstract class BasePanelPage<T> extends BasePanel<T> {
}
