/*
 * Adds no members to BasePanel; IOperation here is the class's own type variable.
 */
package quanodor;

public abstract class AbstractOperation<IOperation> extends BasePanel<IOperation> {
}
