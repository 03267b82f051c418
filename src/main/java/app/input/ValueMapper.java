/*
 * Declares one callback that turns any object into an int.
 */
package app.input;

public interface ValueMapper {
    int mapValue(Object obj);
}
