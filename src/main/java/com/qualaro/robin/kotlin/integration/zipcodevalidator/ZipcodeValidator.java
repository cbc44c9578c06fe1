package com.qualaro.robin.kotlin.integration.zipcodevalidator;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The product page's postcode check field. */
public class ZipcodeValidator extends LinearLayout {
    private Activity host;

    public ZipcodeValidator(Context context) {
        super(context);
    }

    public ZipcodeValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(Activity activity) {
        host = activity;
    }
}
