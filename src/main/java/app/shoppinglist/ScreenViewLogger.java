package app.shoppinglist;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.f0_2;
import com.google.android.gms.internal.measurement.q0_2;

import nl.almelin.slimkoken.MainActivity;

public final class ScreenViewLogger implements l0.k_2 {
    public final MainActivity activity;

    public ScreenViewLogger(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Logs a screen_view event on each destination change. Both screen_name and screen_class carry
     * the text of destination.q.
     */
    @Override
    public void a(l0.A_2 controller, l0.w_2 destination) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", destination.q.toString());
        bundle.putString("screen_class", destination.q.toString());

        f0_2 analytics = this.activity.firebaseAnalytics.a;
        q0_2 event = new q0_2(analytics, null, "screen_view", bundle, false);

        analytics.b(event);
    }
}
