/*
 * Wraps a button in idle, loading and icon states: the setters store the idle text and colour, the
 * loading text colour, the done and error icons and a revert delay, and most of them return the
 * button so calls can be chained. A click set through setRobinLoadingButtonClick switches to
 * loading, then runs the action. The done and error calls clear the text and show an icon above
 * it, and the revert calls post revertAnimation to the main looper after the delay, which restores
 * the idle text and colour and re-enables the button. The other method groups map the calls of
 * other screens onto these.
 */
package com.qualaro.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

/**
 * A button that on tap shows it is loading and runs its click action; the done and error states
 * show their icons, and a revert brings back the idle button.
 */
class LoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {
    /**
     * Delay in ms before a posted revert runs; it stays 0 until setLoziDuration, so the revert
     * then runs as soon as the main thread is free.
     */
    private var duration = 0L
    private var successIcon: Drawable? = null
    private var errorIcon: Drawable? = null
    /**
     * Only setBtnText and its aliases set this, so text set any other way is replaced by "" on
     * revert.
     */
    private var idleText: CharSequence = ""
    private var loadingTextColor = Color.WHITE
    /**
     * Read once at construction, so it is the layout's or theme's colour until setBtnTextColor or
     * setTextColorRes replaces it.
     */
    private var idleTextColor = currentTextColor

    fun setRobinLoadingButtonClick(action: () -> Unit) {
        setOnClickListener {
            // Runs before the action, so the button is already disabled and cannot be tapped again
            // while the action runs.
            startLoading()
            action()
        }
    }

    fun setLoziDuration(duration: Int): LoadingButton {
        this.duration = duration.toLong()
        return this
    }

    fun setLoziSuccessAnimation(icon: Drawable?): LoadingButton? {
        successIcon = icon
        return this
    }

    fun setLoziErrorAnimation(icon: Drawable?): LoadingButton {
        errorIcon = icon
        return this
    }

    fun setBtnText(text: String): LoadingButton {
        idleText = text
        this.text = text
        return this
    }

    fun setLoziTextColor(color: Int): LoadingButton {
        loadingTextColor = color
        return this
    }

    fun setBtnTextColor(color: String) {
        idleTextColor = Color.parseColor(color)
        setTextColor(idleTextColor)
    }

    fun setBtnBackgroundColor(@ColorRes color: Int) {
        setBackgroundColor(ContextCompat.getColor(context, color))
    }

    /**
     * Nothing here ends loading; the button stays disabled until a revert is called.
     */
    fun startLoading() {
        isEnabled = false
        text = "…"
        setTextColor(loadingTextColor)
    }

    /**
     * The button stays disabled while the icon shows.
     */
    fun showDoneAnimation() = showIcon(successIcon)

    fun revertDoneAnimation() = revertLater()

    fun showErrorAnimation() = showIcon(errorIcon)

    fun revertErrorAnimation() = revertLater()

    /**
     * Undoes both startLoading and showIcon at once, so it can be called from either state.
     */
    fun revertAnimation() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        text = idleText
        setTextColor(idleTextColor)
        isEnabled = true
    }

    // The same button under the calls the OTP screen makes.
    fun setAnimationDuration(duration: Int): LoadingButton = setLoziDuration(duration)

    /**
     * Sets the done icon used by showSuccess, not an icon at the start.
     */
    fun setStartIcon(icon: Drawable?): LoadingButton? = setLoziSuccessAnimation(icon)

    fun setEndIcon(icon: Drawable?): LoadingButton = setLoziErrorAnimation(icon)

    fun setText(text: String): LoadingButton = setBtnText(text)

    /**
     * Sets the loading text colour; the idle colour is unchanged.
     */
    fun setTextColorInt(color: Int): LoadingButton = setLoziTextColor(color)

    fun setTextColorHex(color: String) = setBtnTextColor(color)

    fun setTextColorRes(@ColorRes color: Int) {
        idleTextColor = ContextCompat.getColor(context, color)
        setTextColor(idleTextColor)
    }

    fun startAnimation() = startLoading()

    fun showSuccess() = showDoneAnimation()

    /** The error icon, then the idle button again, so another try can be made. */
    fun showFailure() {
        // With setLoziDuration(1500), for example, the error icon shows for 1.5 s before the idle
        // button returns.
        showErrorAnimation()
        revertErrorAnimation()
    }

    fun stopLoading() = revertAnimation()

    // And under the calls the register screen makes.
    fun setSuccessIcon(icon: Drawable?): LoadingButton? = setLoziSuccessAnimation(icon)

    fun setErrorIcon(icon: Drawable?): LoadingButton = setLoziErrorAnimation(icon)

    fun setButtonText(text: String): LoadingButton = setBtnText(text)

    fun setProgressColor(color: Int): LoadingButton = setLoziTextColor(color)

    fun showLoading() = startLoading()

    /**
     * Shows the error icon without any revert, unlike showFailure.
     */
    fun showError() = showErrorAnimation()

    fun resetToIdle() = revertAnimation()

    fun cancelLoading() = revertAnimation()

    private fun showIcon(icon: Drawable?) {
        text = ""
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
    }

    private fun revertLater() {
        // A fresh Handler on the main looper, so the revert runs on the UI thread whichever thread
        // asks for it.
        Handler(Looper.getMainLooper()).postDelayed({ revertAnimation() }, duration)
    }
}
