/*
 * Starts the app in a fixed order: first the splash screen, then storage and image loading, then
 * the layout. The navigation controller found in that layout links the bottom navigation to the
 * host and reports every screen change.
 */
package nl.almelin.slimkoken;

import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;
import androidx.appcompat.app.AppCompatActivity;

import app.shoppinglist.DebounceTimer;
import app.shoppinglist.ScreenViewLogger;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import navigation.NavigationHelper;

import storage.AppStorage;

/**
 * The app's single activity: the splash screen, then the five tabs of the bottom navigation
 * around the navigation host.
 */
public class MainActivity extends AppCompatActivity {
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installSplashScreen must run before super.onCreate; the splash stays on screen while the
        // condition built from the launch time holds.
        SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(new DebounceTimer(System.currentTimeMillis()));
        // Storage and Fresco are ready before any fragment, restored ones included, is created.
        AppStorage.init(this);
        Fresco.initialize(this);
        super.onCreate(savedInstanceState);
        // The analytics instance is kept for the activity's lifetime.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The layout must be set before the controller lookup, because that lookup finds the host
        // inside it.
        setContentView(R.layout.activity_main);

        NavController navController = NavigationHelper.findNavController(this);
        NavigationUI.setupWithNavController((BottomNavigationView) findViewById(R.id.nav_view), navController);
        // Every destination change goes to ScreenViewLogger.
        navController.addOnDestinationChangedListener(new ScreenViewLogger(this));
    }
}
