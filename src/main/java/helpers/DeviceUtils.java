package helpers;

import android.content.Context;

import app.helpers.DeviceInfo;

/** The device id that the cross-sell calls send. */
public class DeviceUtils {
    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }
}
