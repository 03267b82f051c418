package app.shoppinglist;

public final class DebounceTimer implements J.e_2 {
    public final long startTime;

    public DebounceTimer(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean d() {
        // True until 1500 ms have passed since startTime.
        return System.currentTimeMillis() - this.startTime < 1500L;
    }
}
