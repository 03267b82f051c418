package reviewerrors;

import java.util.HashMap;

/**
 * Stand-in for Play's review error texts, by error code.
 */
public final class ReviewErrorTexts {
    public static final HashMap<Integer, String> messages = new HashMap<>();
    public static final HashMap<Integer, String> names = new HashMap<>();

    static {
        messages.put(-1, "The Play Store app is either not installed or not the official version.");
        names.put(-1, "PLAY_STORE_NOT_FOUND");
    }
}
