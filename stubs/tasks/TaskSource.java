package tasks;

/**
 * Stand-in for a Play services task source: the producer side of its task.
 */
public final class TaskSource {
    /**
     * Only holds the task and has no result-setting methods, unlike Play services' task source.
     */
    public final ResultTask task = new ResultTask();
}
