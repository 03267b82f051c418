/*
 * now returns nowSeconds, the current Unix time in whole seconds.
 */
package settings;

import storage.AppPreferences;

public final class AppSettings extends AppPreferences {
    public static long now() {
        return nowSeconds();
    }
}
