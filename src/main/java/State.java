/**
 * The type of Controller's state; nothing reads a member of it.
 */
public final class State {
}
