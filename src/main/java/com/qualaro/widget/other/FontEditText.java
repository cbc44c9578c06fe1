/*
 * Passes both constructors through to AppCompatEditText and sets no typeface itself, so the text
 * uses whatever font its style gives.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An edit text in the app's font. */
public class FontEditText extends AppCompatEditText {
    public FontEditText(Context context) { super(context); }

    public FontEditText(Context context, AttributeSet attrs) { super(context, attrs); }
}
