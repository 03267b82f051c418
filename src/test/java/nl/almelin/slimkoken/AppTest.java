package nl.almelin.slimkoken;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import navigation.NavigationHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

/**
 * Runs the app as MainActivity joins it, against the server stand-in on loopback. Requests run
 * at once on the calling thread; idle() then delivers their replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public MainActivity activity;

    @Before
    public void startServer() {
        StubServer.ensureRunning();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return (T) screen().requireView().findViewById(id);
    }

    public void click(int id) {
        find(id).performClick();
        idle();
    }
}
