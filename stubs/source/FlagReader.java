package source;

/**
 * Stand-in for the measurement library's flag value source.
 */
public interface FlagReader {
    Object read();
}
