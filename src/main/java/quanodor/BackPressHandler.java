/*
 * Contract for objects that react to a back press and return a boolean.
 */
package quanodor;

public interface BackPressHandler {

    boolean onBackPress();
}
