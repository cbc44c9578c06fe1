/*
 * Turns Glide's request listener into two no-argument callbacks, one for a failed load and one for
 * a ready drawable, so callers learn the outcome without getting the exception or the image.
 */
package app.helpers

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Tells the caller whether Glide loaded the picture; Glide still sets it on the view. */
class ImageLoadListener(private val onSuccess: () -> Unit, private val onFailure: () -> Unit) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        onFailure()
        // Returning false leaves Glide's own handling in place, such as showing an error drawable.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        onSuccess()
        return false
    }
}
