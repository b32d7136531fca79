/**
 * The type of Controller's node; nothing reads a member of it.
 */
public final class Node {
}
