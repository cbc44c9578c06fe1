package helpers;

import android.content.Context;
import android.provider.Settings;

/** The device id that the cross-sell calls send. */
public class DeviceUtils {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
