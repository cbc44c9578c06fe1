/*
 * Reports facts about the device and app for other code to read. The OS version, SDK level,
 * manufacturer and model come from android.os.Build, and the carrier comes from the telephony
 * service. Connection type, OS name, platform, library version and app version code are fixed
 * values.
 */
package app.helpers

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

class DeviceInfo {

    fun getConnectionType():String{
        return "MOBILE"
    }

    fun getCarrierName(mContext: Context):String{
        // A missing service, or one that is not a TelephonyManager, gives null here, so the method
        // returns "unknown".
        val tm = mContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return tm?.networkOperatorName ?: "unknown"
    }


    fun getManufacturer():String{
        return Build.MANUFACTURER
    }


    fun getModel():String{
        return Build.MODEL
    }

    fun getOsName():String{
        return "ANDROID"
    }


    fun getOsVersion():String{
        return Build.VERSION.RELEASE
    }

    fun getPlatform():String{
        return "ANDROID"
    }

    fun getSdkVersion():Int{
        return Build.VERSION.SDK_INT
    }
    fun getLibraryVersion():String{
        return "2.0"
    }

    fun getAppVersionCode():Int{
        return 11
    }

    companion object {
        /** The device's id as the store's cross-sell calls send it. */
        @JvmStatic
        fun getDeviceId(context: Context): String =
            android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID) ?: ""
    }
}
