/*
 * Keeps the splash screen up while fewer than 1500 ms have passed since the start time given at
 * construction.
 */
package app.shoppinglist;

public final class DebounceTimer implements androidx.core.splashscreen.SplashScreen.KeepOnScreenCondition {
    public final long startTime;

    public DebounceTimer(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean shouldKeepOnScreen() {
        return System.currentTimeMillis() - this.startTime < 1500L;
    }
}
