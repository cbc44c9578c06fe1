/*
 * Wraps AppCompatRatingBar with a score setter and a star tint taken from a colour string.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/** The product's star rating. */
public class CustomRatingBar extends AppCompatRatingBar {
    public CustomRatingBar(Context context) { super(context); }

    public CustomRatingBar(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setScore(float score) {
        setRating(score);
    }

    public void setStarColor(String color) {
        try {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB". A string it rejects
            // throws IllegalArgumentException, which is swallowed here, so the stars keep their
            // previous tint.
            setProgressTintList(android.content.res.ColorStateList.valueOf(Color.parseColor(color)));
        } catch (IllegalArgumentException ignored) {
        }
    }
}
