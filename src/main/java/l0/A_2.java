package l0;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

/**
 * The activity's navigation controller: g() the current destination, n() pops back to a
 * destination, k() navigates and m() goes back one screen.
 */
public final class A_2 {
    public final NavController controller;

    public A_2(NavController controller) {
        this.controller = controller;
    }

    public w_2 g() {
        return new w_2(controller.getCurrentDestination());
    }

    public boolean n(int destinationId, boolean inclusive) {
        return controller.popBackStack(destinationId, inclusive);
    }

    public void k(int resId, Bundle args, NavOptions navOptions) {
        controller.navigate(resId, args, navOptions);
    }

    public boolean m() {
        return controller.popBackStack();
    }
}
