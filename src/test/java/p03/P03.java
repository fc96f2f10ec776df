package p03;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared steps of the part-03 tests. */
final class P03 {
    private P03() {
    }

    /**
     * Runs the main looper until the condition holds: billing and IAP answers come from worker
     * threads and are posted to the main thread.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * The app keeps process-wide singletons that hold the Application of the test that made them;
     * each test starts with a new Application, so they are dropped first.
     */
    static void forgetSingletons() {
        forget(org.trade.billing.BillingClient.class, "instance");
        forget(quanodor.IapConfig.class, "sInstance");
        forget(quanodor.ProductConfig.class, "sInstance");
        org.trade.billing.BillingClient.setAnswersPaidForTest(false);
        quanodor.ServerUrls.backupServerUrl = null;
        quanodor.ServerUrls.liveServerUrl = null;
    }

    static void forget(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
