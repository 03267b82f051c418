package l0;

import androidx.navigation.NavDestination;

/**
 * A navigation destination: u is its id and q its label.
 */
public final class w_2 {
    public final int u;
    public final CharSequence q;

    public w_2(NavDestination destination) {
        this.u = destination.getId();
        this.q = destination.getLabel();
    }
}
