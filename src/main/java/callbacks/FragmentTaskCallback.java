/*
 * Completion callback that logs a warning when the task did not succeed and does nothing on
 * success.
 */
package callbacks;

import android.util.Log;

import com.google.android.gms.internal.measurement.I1_2;

import nl.almelin.slimkoken.ui.recipedetail.RecipeDetailFragment;

import tasks.CompletionListener;
import tasks.ResultTask;

/**
 * Receives the outcome of the review request (mode 6). A failed request is logged and the screen
 * goes on as before.
 */
public final class FragmentTaskCallback implements CompletionListener.Callback {
    public final RecipeDetailFragment fragment;
    public final int mode;
    public final I1_2 flow;

    public FragmentTaskCallback(RecipeDetailFragment fragment, int mode, I1_2 flow) {
        this.fragment = fragment;
        this.mode = mode;
        this.flow = flow;
    }

    @Override
    public void onComplete(ResultTask task) {
        if (!task.isSuccessful()) {
            // Logged at warning level under the tag "info", with the task's exception attached so
            // its stack trace is printed.
            Log.w("info", "In-app review not available", task.exception);
        }
    }
}
