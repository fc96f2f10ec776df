/*
 * Three purchase states, each tied to a fixed int value.
 */
package quanodor;

public enum PurchaseState {

    PENDING(2),
    PURCHASED(1),
    UNSPECIFIED_STATE(0);

    private final int value;

    PurchaseState(int value) {
        this.value = value;
    }

}
