package access;

import android.content.Context;

import com.qualaro.model.UserSession;

/** Checks a locked route: open when the store locks nothing, else only for a signed-in customer. */
public class RouteAccessChecker {
    public RouteAccess check(Context context, boolean lockedRoutes) {
        if (!lockedRoutes) return new RouteAccess(true, true, "");
        boolean signedIn = UserSession.getCurrentUser() != null;
        return new RouteAccess(true, signedIn, signedIn ? "" : "Please sign in to view this product.");
    }
}
