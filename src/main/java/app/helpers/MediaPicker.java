package app.helpers;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

/** Lets a customer pick a photo for a product option (the system photo picker). */
public class MediaPicker {
    private final Context context;
    private MediaPickerCallback callback;
    private ActivityResultLauncher<PickVisualMediaRequest> pickerLauncher;

    public MediaPicker(Context context) {
        this.context = context;
    }

    public void setCallback(MediaPickerCallback callback) {
        this.callback = callback;
    }

    public void setPickerLauncher(ActivityResultLauncher<PickVisualMediaRequest> launcher) {
        this.pickerLauncher = launcher;
    }

    /** Starts a pick: asks the screen for the camera permission, whose answer launches the picker. */
    public void pickImage() {
        if (callback != null) {
            callback.onPermissionsRequested(new String[]{android.Manifest.permission.CAMERA});
        }
    }

    public void launchPicker(ActivityResultLauncher<PickVisualMediaRequest> launcher) {
        ActivityResultLauncher<PickVisualMediaRequest> target = launcher != null ? launcher : pickerLauncher;
        if (target != null) {
            target.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }
}
