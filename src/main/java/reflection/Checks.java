package reflection;

public final class Checks extends runtime.Checks {
    public static void requireNotNull(String name, Object value) {
        checkParameter(name, value);
    }
}
