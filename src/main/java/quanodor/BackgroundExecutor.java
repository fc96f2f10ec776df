package quanodor;

import com.fennomex.camera.common.ExecutorProvider;

import java.util.concurrent.Executor;

/** The billing side's background executor: the app's single background thread (ExecutorProvider). */
public class BackgroundExecutor {
    public static final Executor executor = ExecutorProvider.getExecutor();
}
