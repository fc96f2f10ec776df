/*
 * Adds nothing to BasePanel; it only provides a separate abstract base type for template pages.
 */
package quanodor;

public abstract class BaseTemplatePage<T> extends BasePanel<T> {
}
