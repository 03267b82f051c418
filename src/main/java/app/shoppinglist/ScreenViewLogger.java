/*
 * Sends an analytics event to Firebase Analytics, through the activity's firebaseAnalytics
 * instance, each time navigation reaches a destination.
 */
package app.shoppinglist;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import nl.almelin.slimkoken.MainActivity;

public final class ScreenViewLogger implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    public ScreenViewLogger(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Logs a screen_view event on each destination change. Both screen_name and screen_class carry
     * the destination's label.
     */
    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        Bundle bundle = new Bundle();
        // A destination without a label makes getLabel return null and toString throw a
        // NullPointerException, so every destination needs a label.
        bundle.putString("screen_name", destination.getLabel().toString());
        bundle.putString("screen_class", destination.getLabel().toString());

        this.activity.firebaseAnalytics.logEvent("screen_view", bundle);
    }
}
