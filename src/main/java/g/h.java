package g;

import compat.HostActivity;

/**
 * The hosting activity as e0.v_2.m() returns it.
 */
public class h extends HostActivity {
}
