package playcore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import tasks.TaskSource;

/**
 * Stand-in for Play Core's service connection; no stand-in client makes one.
 */
public final class ServiceConnector {
    public final Object lock = new Object();
    public final ArrayList<TaskSource> pendingTasks = new ArrayList<>();
    public final AtomicInteger connectionCount = new AtomicInteger();
    public final PlayCoreLogger logger = new PlayCoreLogger("ServiceConnector");

    public Handler handler() {
        return new Handler(Looper.getMainLooper());
    }
}
