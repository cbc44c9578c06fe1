/*
 * Tints an icon in the colour parsed from TOOLBAR_CONTENT_COLOR, reached through the shared
 * Companion instance.
 */
package helpers;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.qualaro.model.AppConstants;

/** Tints toolbar icons in the app's icon colour. */
public class ImageUtils {
    public static final ImageUtils Companion = new ImageUtils();

    public void setIconTint(ImageView icon, Context context) {
        if (icon == null) return;
        try {
            // A colour that Color.parseColor can't read leaves the icon as it was.
            icon.setColorFilter(Color.parseColor(AppConstants.TOOLBAR_CONTENT_COLOR));
        } catch (RuntimeException ignored) {
        }
    }
}
