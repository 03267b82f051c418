/*
 * Adds nothing to AppStorage; its static methods are reached through this name.
 */
package storage;

public final class UserStorage extends AppStorage {
}
