package access;

/** Whether the app user may open a locked route, and the message when not. */
public class RouteAccess {
    private final boolean accessible;
    private final boolean authorized;
    private final String message;

    public RouteAccess(boolean accessible, boolean authorized, String message) {
        this.accessible = accessible;
        this.authorized = authorized;
        this.message = message;
    }

    public boolean isAccessible() { return accessible; }

    public boolean isAuthorized() { return authorized; }

    public String getMessage() { return message; }
}
