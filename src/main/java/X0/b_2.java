package X0;

import android.app.Activity;

import l0.A_2;

import navigation.NavigationHelper;

public final class b_2 {
    public static A_2 f(Activity activity) {
        return new A_2(NavigationHelper.findNavController(activity));
    }
}
