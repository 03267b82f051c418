package review;

import tasks.TaskSource;

/**
 * Stand-in for Play's review request steps: mode 0 makes the request, which fails without a Play
 * Store app; mode 1 runs the next step.
 */
public final class ReviewRunnable implements Runnable {
    public final Object owner;
    public final TaskSource source;
    public final Object next;
    public final int mode;

    public ReviewRunnable(Object owner, TaskSource source, Object next, int mode) {
        this.owner = owner;
        this.source = source;
        this.next = next;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (this.mode == 1) {
            ((Runnable) this.next).run();
        } else {
            this.source.task.setException(new ReviewFailure("Play Store app not available", 0));
        }
    }
}
