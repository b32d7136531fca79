/**
 * Holds an owner view, a config, a node, two handle pairs, a label, kind, state, count and index,
 * with kind and index starting at -1. Only the two-argument constructor and bind assign anything,
 * and the other setters and configure have empty bodies.
 */
public class Controller {
    Handle firstHandle = null;
    Handle secondHandle = null;
    Node node = null;
    BrowserView owner = null;
    Config config = null;
    String label = null;
    short kind = -1;
    Handle inputHandle = null;
    Handle outputHandle = null;
    State state = null;
    int count = 0;
    int index = -1;

    public Controller() {
    }

    public Controller(BrowserView owner, Config config) {
        this.owner = owner;
        this.config = config;
    }

    public void setState(State state) {
    }

    public void setHandle(Handle handle) {
    }

    public void setIndex(int index) {
    }

    public void setKind(byte kind) {
    }

    public void configure(byte b, Object o) {
    }

    public void bind(Handle inputHandle, Handle outputHandle) {
        this.inputHandle = inputHandle;
        this.outputHandle = outputHandle;
    }
}
