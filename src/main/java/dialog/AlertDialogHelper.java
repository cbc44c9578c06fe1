/*
 * Shows alert dialogs for an Activity and routes their OK and Cancel taps to one shared
 * ButtonListener field. Every setter writes that field, and buttons read it only when tapped, so
 * it may be set before or after showing. setContent fills a builder that show() later turns into a
 * dialog. showMessage and showButtons build and show at once. Each of them replaces the dialog
 * field, which the cancel and close setters then act on.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import res.StringRes;
import res.Styles;

/**
 * The app's alert dialogs: a message with OK, and a title and message with OK and Cancel.
 */
public class AlertDialogHelper {
    public interface ButtonListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    /** What the clear-cart confirm dialog's OK and Cancel do. */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Filled only by setContent; null until then.
     */
    private AlertDialog.Builder builder;
    private ButtonListener buttonListener;
    /**
     * The last dialog shown by any method here. Earlier dialogs are no longer reachable through
     * it.
     */
    private AlertDialog dialog;

    /**
     * Only builds; nothing appears until show(). The dialog always has both OK and Cancel.
     */
    public void setContent(Activity activity, String title, String message) {
        builder = new AlertDialog.Builder(activity, Styles.customAlert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(StringRes.ok), (d, which) -> {
                    if (buttonListener != null) buttonListener.onPositiveClick();
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (buttonListener != null) buttonListener.onNegativeClick();
                });
    }

    /**
     * setListener and setClickListener write the same field, so whichever setter ran last receives
     * the taps.
     */
    public void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Needs setContent first, or builder is null. It affects only dialogs that show() creates
        // afterwards.
        builder.setOnCancelListener(listener);
    }

    public void show() {
        // Each call creates a new dialog from the same builder, so calling show() twice puts up
        // two dialogs.
        dialog = builder.create();
        dialog.show();
    }

    /** A message with OK; OK closes the screen when finishOnOk is true. */
    public void showMessage(Activity activity, String title, String message, boolean finishOnOk) {
        // Not cancelable, so back press or an outside tap cannot close it. OK is the only way out.
        dialog = new AlertDialog.Builder(activity, Styles.customAlert)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(StringRes.ok), (d, which) -> {
                    d.dismiss();
                    // finish runs after dismiss, so the dialog is gone before the screen closes.
                    if (finishOnOk) activity.finish();
                })
                .create();
        dialog.show();
    }

    /** A title and message with OK. */
    public void showDialog(Activity activity, String title, String message) {
        showMessage(activity, title, message, false);
    }

    // The product page's forms of the same dialogs: the listener is read when a button is tapped,
    // so it may be set after show.
    public interface AlertDialogListener extends ButtonListener {
    }

    public interface ClickListener extends ButtonListener {
    }

    /**
     * Maps OK to onConfirm and Cancel to onCancel through default methods, so an implementer
     * writes only those two.
     */
    public interface Listener extends ButtonListener {
        void onConfirm();

        void onCancel();

        @Override
        default void onPositiveClick() { onConfirm(); }

        @Override
        default void onNegativeClick() { onCancel(); }
    }

    public void setListener(ButtonListener listener) {
        buttonListener = listener;
    }

    public void setClickListener(ButtonListener listener) {
        buttonListener = listener;
    }

    /**
     * Acts only on the dialog already shown; before any dialog exists, the call does nothing.
     */
    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) dialog.setOnCancelListener(listener);
    }

    public void setOnCloseListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) dialog.setOnDismissListener(listener);
    }

    /**
     * Builds and shows in one step and replaces dialog. Without withCancel there is only OK, but
     * the dialog stays cancelable, so back press closes it without calling the listener.
     */
    private void showButtons(Activity activity, String title, String message, boolean withCancel) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity, Styles.customAlert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(StringRes.ok), (d, which) -> {
                    // A null listener is allowed: the tap then only closes the dialog.
                    if (buttonListener != null) buttonListener.onPositiveClick();
                });
        if (withCancel) {
            b.setNegativeButton(android.R.string.cancel, (d, which) -> {
                if (buttonListener != null) buttonListener.onNegativeClick();
            });
        }
        dialog = b.create();
        dialog.show();
    }

    public void show(Activity activity, String title, String message) {
        showButtons(activity, title, message, false);
    }

    public void show(Activity activity, String title, String message, boolean withCancel) {
        showButtons(activity, title, message, withCancel);
    }

    public void showAlert(Activity activity, String title, String message) {
        showButtons(activity, title, message, false);
    }

    /**
     * The only named form here that always adds Cancel.
     */
    public void showWarning(Activity activity, String title, String message) {
        showButtons(activity, title, message, true);
    }

    public void showConfirm(Activity activity, String title, String message, boolean withCancel) {
        showButtons(activity, title, message, withCancel);
    }
}
