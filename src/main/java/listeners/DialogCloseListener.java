/*
 * Finishes the given activity whenever its dialog is dismissed, whether it was cancelled, closed
 * by a button or dismissed in code.
 */
package listeners;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes the screen when its dialog closes. */
public class DialogCloseListener implements DialogInterface.OnDismissListener {
    private final Activity activity;

    public DialogCloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
