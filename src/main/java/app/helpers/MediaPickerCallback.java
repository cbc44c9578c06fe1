package app.helpers;

import android.content.Intent;

/** What the media picker needs its screen to do: ask for permissions or start an intent. */
public interface MediaPickerCallback {
    void onPermissionsRequested(String[] permissions);

    void onIntentRequested(int requestCode, Intent intent);
}
