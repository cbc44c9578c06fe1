package com.qualaro.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** An image view that loads its picture from a url. */
open class QualaroImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setImage(url: String) {
        Glide.with(context).load(url).into(this)
    }

    fun loadImage(url: String) = setImage(url)

    fun loadImage(url: String?, options: RequestOptions) {
        Glide.with(context).load(url).apply(options).into(this)
    }

    /** Loads the picture; with [adjustHeight], the view's height follows its width by [aspectRatio] (height / width). */
    fun loadImageWithAspectRatio(url: String?, options: RequestOptions, adjustHeight: Boolean, aspectRatio: Float) {
        if (adjustHeight && aspectRatio > 0 && layoutParams != null && layoutParams.width > 0) {
            layoutParams.height = (layoutParams.width * aspectRatio).toInt()
        }
        loadImage(url, options)
    }
}
