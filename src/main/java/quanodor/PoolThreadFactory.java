package quanodor;

import java.util.concurrent.ThreadFactory;

/** The threads of SerialExecutorPool's executors, numbered by the pool's counter. */
class PoolThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "serial-pool-" + SerialExecutorPool.counter.incrementAndGet());
    }
}
