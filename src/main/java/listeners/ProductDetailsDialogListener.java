package listeners;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes the product page when its dialog is cancelled. */
public class ProductDetailsDialogListener implements DialogInterface.OnCancelListener {
    private final Activity activity;

    public ProductDetailsDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
