package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for Play services' task executors: MAIN runs on the main thread.
 */
public final class TaskThreads {
    public static final Executor MAIN = new Handler(Looper.getMainLooper())::post;
}
