package runtime;

import kotlin.jvm.internal.Intrinsics;

/**
 * Throws when a parameter that must not be null is null; the name goes into the message.
 */
public class Checks {
    public static void checkParameter(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
