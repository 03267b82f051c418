package tasks;

import java.util.ArrayList;

/**
 * Stand-in for a Play services task: it completes once, and flushIfComplete hands a complete task
 * to each waiting listener.
 */
public final class ResultTask {
    public final ArrayList<CompletionListener> listeners = new ArrayList<>();
    public boolean complete;
    public Exception exception;

    public boolean isSuccessful() {
        return this.complete && this.exception == null;
    }

    /**
     * A second call here overwrites the exception, unlike Play services, which throws once
     * complete.
     */
    public void setException(Exception exception) {
        this.exception = exception;
        this.complete = true;
        flushIfComplete();
    }

    public void flushIfComplete() {
        if (this.complete) {
            for (CompletionListener listener : this.listeners) {
                listener.deliver(this);
            }
            this.listeners.clear();
        }
    }
}
