package tasks;

import java.util.concurrent.Executor;

/**
 * Stand-in for a Play services completion listener bound to an executor.
 */
public final class CompletionListener {
    public interface Callback {
        void onComplete(ResultTask task);
    }

    public final Executor executor;
    public final Callback callback;

    public CompletionListener(Executor executor, Callback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public void deliver(ResultTask task) {
        this.executor.execute(() -> this.callback.onComplete(task));
    }
}
