package R3;

public final class g_2 extends runtime.Checks {
    public static void f(String name, Object value) {
        checkParameter(name, value);
    }
}
