package spans;

/**
 * Stand-in for an emoji span: text that is deleted whole or not at all.
 */
public class AtomicSpan {
}
