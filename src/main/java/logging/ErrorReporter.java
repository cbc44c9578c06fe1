package logging;

import android.util.Log;

/** Reports an error the user never sees (a page that failed to load). */
public class ErrorReporter {
    public void report(String message) {
        Log.e("ErrorReporter", message);
    }
}
