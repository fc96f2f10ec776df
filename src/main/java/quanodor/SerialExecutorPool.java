/*
 * Spreads tasks over two single-thread executors chosen by key, so tasks whose keys have the same
 * parity run one at a time in submission order.
 */
package quanodor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialExecutorPool {
    private static final ExecutorService[] executors;
    static AtomicInteger counter;

    static {
        executors = new ExecutorService[2];
        counter = new AtomicInteger(0);
        for (int i = 0; i < 2; i++) {
            executors[i] = Executors.newSingleThreadExecutor(new PoolThreadFactory());
        }
    }

    /**
     * Math.abs handles negative keys: -3 % 2 is -1, giving index 1, and 4 gives 0. The returned
     * Future is dropped, so exceptions from the runnable are kept in it and not rethrown.
     */
    public static void execute(int key, Runnable runnable) {
        int index = Math.abs(key % 2);
        ExecutorService executor = executors[index];
        executor.submit(runnable);
    }
}
