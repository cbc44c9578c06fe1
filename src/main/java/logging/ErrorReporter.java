package logging;

import app.helpers.AppLogger;

/** Reports an error the user never sees (a page that failed to load). */
public class ErrorReporter {
    public void report(String message) {
        AppLogger.instance.log("error", "report", message);
    }
}
