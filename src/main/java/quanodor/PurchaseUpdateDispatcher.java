/*
 * One shared instance, reached through getInstance, forwards each onPurchasesUpdated call to every
 * registered listener in the order they were added.
 */
package quanodor;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaseUpdateDispatcher implements PurchasesUpdatedListener {
    private static volatile PurchaseUpdateDispatcher instance;

    private List<PurchasesUpdatedListener> listeners;

    private PurchaseUpdateDispatcher() {
        listeners = new ArrayList<>();
    }

    /**
     * Double-checked locking: the volatile field makes a non-null instance fully visible, and the
     * lock keeps two threads from creating separate instances.
     */
    public static PurchaseUpdateDispatcher getInstance() {
        if (instance == null) {
            synchronized (PurchaseUpdateDispatcher.class) {
                if (instance == null) {
                    instance = new PurchaseUpdateDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Iterating a copy lets a listener add or remove listeners during the callback without a
        // ConcurrentModificationException; such changes apply from the next update.
        List<PurchasesUpdatedListener> listenerSnapshot = new ArrayList<>(listeners);
        for (PurchasesUpdatedListener listener : listenerSnapshot) {
            listener.onPurchasesUpdated(result, purchases);
        }
    }

    /**
     * Duplicates are allowed and get called once per registration; removeListener drops one
     * occurrence per call.
     */
    public void addListener(PurchasesUpdatedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PurchasesUpdatedListener listener) {
        listeners.remove(listener);
    }
}
