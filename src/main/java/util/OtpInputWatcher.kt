/*
 * All the wiring happens in the constructor. A key listener set later on a box would replace the
 * one set here.
 */
package util

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import databinding.FragmentOtpBinding

/** Moves the focus along the six one-digit code boxes: on to the next when a digit is typed, back on delete. */
class OtpInputWatcher(binding: FragmentOtpBinding) {
    init {
        val boxes = listOf(binding.otp1, binding.otp2, binding.otp3, binding.otp4, binding.otp5, binding.otp6)
        boxes.forEachIndexed { i, box ->
            box.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // The last box, at i = 5, has no next box, so focus stays where it is.
                    if (s?.length == 1 && i < boxes.size - 1) boxes[i + 1].requestFocus()
                }
            })
            box.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && box.text.isEmpty() && i > 0) {
                    // Only an empty box jumps back. The first delete clears the digit, and a
                    // second delete moves focus to the box before.
                    boxes[i - 1].requestFocus()
                }
                // Returning false lets the box still handle the delete key itself.
                false
            }
        }
    }
}
