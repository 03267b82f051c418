/*
 * Base of the app's Robolectric tests. startServer runs before each test, and launch builds
 * MainActivity and then drains the main looper. Every helper that acts on the UI ends with idle,
 * so assertions see the settled screen. The LoadingWebView and Printer shadows write into the
 * static html and printed fields, which tests read after a page load or a print. screen and find
 * look only inside the fragment that the navigation host currently shows.
 */
package nl.almelin.slimkoken;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import navigation.NavigationHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

/**
 * Runs the app as MainActivity joins it, against the server stand-in on loopback. Requests run
 * at once on the calling thread; idle() then delivers their replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public MainActivity activity;
    /**
     * Being static, these keep the last recorded value across tests until a later load or print
     * overwrites them.
     */
    public static String html, printed;

    /** Robolectric's WebView never finishes a page: this one does, and keeps the HTML. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        protected void loadDataWithBaseURL(String base, String data, String mime, String encoding, String history) {
            html = data;
            // Fires the client's page-load callbacks before the real load. A PrintWebViewClient in
            // a print mode therefore reaches PrintManager.print while this call is still running.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(base, data, mime, encoding, history);
        }
    }

    /** Robolectric's PrintManager has no print service: this one records the job's name. */
    @Implements(PrintManager.class)
    public static class Printer {
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            printed = name;
            // Returning null leaves callers without a PrintJob to follow.
            return null;
        }
    }

    @Before
    public void startServer() {
        StubServer.ensureRunning();
        // With Runnable::run as executor, AsyncTask work runs at once on the caller's thread, so
        // no request can finish outside the looper that idle drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task that is due on the paused main looper, including posted replies and
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    public void selectTab(int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(itemId);
        idle();
    }

    public void navigate(int destinationId) {
        NavigationHelper.findNavController(activity).navigate(destinationId);
        idle();
    }

    public int destination() {
        return NavigationHelper.findNavController(activity).getCurrentDestination().getId();
    }

    public Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // The primary navigation fragment is the one the host shows now, so screen follows every
        // navigate, back and tab change.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        // The unchecked cast lets a caller assign the result to any View type. A wrong type fails
        // with ClassCastException at the assignment, and an id missing from the current screen
        // yields null.
        return (T) screen().requireView().findViewById(id);
    }

    public void click(int id) {
        find(id).performClick();
        idle();
    }
}
