package l0;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

/**
 * Destination listener that receives each change as a(controller, destination).
 */
public interface k_2 extends NavController.OnDestinationChangedListener {
    void a(A_2 controller, w_2 destination);

    @Override
    default void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        a(new A_2(controller), new w_2(destination));
    }
}
