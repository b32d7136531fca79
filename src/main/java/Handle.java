import javax.microedition.io.Connection;

/**
 * An open connection, bound to a Controller while a page loads through it.
 */
public final class Handle {
    public Connection connection = null;

    /**
     * The connection may be null; PageTest binds such a Handle.
     */
    public Handle(Connection connection) {
        this.connection = connection;
    }
}
