/*
 * A static lookup used by every screen that navigates; each call finds the host again rather than
 * caching the controller.
 */
package navigation;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import nl.almelin.slimkoken.R;

/**
 * Finds the navigation controller of the activity's navigation host.
 */
public final class NavigationHelper {
    public static NavController findNavController(Activity activity) {
        // The activity must be a FragmentActivity whose layout is already set; before that the
        // host is null and the next line throws.
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getNavController();
    }
}
