package review;

import android.content.Context;

import playcore.PlayCoreLogger;
import playcore.ServiceConnector;

/**
 * Stand-in for Google Play's in-app review client. There is no Play Store app here, so the client
 * has no connector and every review request ends in its failure path.
 */
public final class InAppReviewClient {
    public static final PlayCoreLogger LOGGER = new PlayCoreLogger("ReviewService");
    public final String packageName;
    public final ServiceConnector connector = null;

    public InAppReviewClient(Context context) {
        this.packageName = context.getPackageName();
    }
}
