package provider;

/**
 * Stand-in for the measurement library's value supplier.
 */
public interface Provider {
    Object get();
}
