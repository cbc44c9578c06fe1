/*
 * Hands out translation keys, not translated text, for the upload and permission alerts. The three
 * static fields all point at one shared instance, so callers may reach it under any of those
 * names.
 */
package strings;

/** Translation keys of the upload alerts. */
public class AlertStrings {
    public static final AlertStrings INSTANCE = new AlertStrings();
    public static final AlertStrings instance = INSTANCE;
    public static final AlertStrings Companion = INSTANCE;

    public String getSupportedFormatText() {
        return "alert_supported_format_text";
    }

    public String getUploadImageText() {
        return "alert_upload_image_text";
    }

    public String getPermissionMessage() {
        return "alert_permission_message";
    }

    public String getPermissionTitle() {
        return "alert_permission_title";
    }
}
