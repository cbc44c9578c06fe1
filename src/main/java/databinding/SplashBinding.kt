/*
 * Inflates the splash layout, whose root must be a RelativeLayout, and looks up its frame,
 * background and logo images, progress bar and WebView once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.qualaro.robin.R

/** The views of the splash layout. */
class SplashBinding private constructor(val root: RelativeLayout) {
    /**
     * The root under a second name; both properties are the same RelativeLayout.
     */
    val splashscreenLayout: RelativeLayout = root
    val parentLayout: FrameLayout = root.findViewById(R.id.parentLayout)
    val bgSplashImageview: ImageView = root.findViewById(R.id.bgSplashImageview)
    val splashLogoImg: ImageView = root.findViewById(R.id.splashLogoImg)
    val pbSplash: ProgressBar = root.findViewById(R.id.pbSplash)
    val wvMultiGeo: WebView = root.findViewById(R.id.wvMultiGeo)

    companion object {
        // Inflated with a null parent, so the root is detached. The cast throws ClassCastException
        // if the layout's root is not a RelativeLayout.
        fun inflate(inflater: LayoutInflater): SplashBinding =
            SplashBinding(inflater.inflate(R.layout.splash, null, false) as RelativeLayout)
    }
}
