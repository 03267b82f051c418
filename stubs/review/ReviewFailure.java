package review;

/**
 * Stand-in for Play's review exception.
 */
public final class ReviewFailure extends Exception {
    public final int kind;

    public ReviewFailure(String message, int kind) {
        super(message);
        this.kind = kind;
    }
}
