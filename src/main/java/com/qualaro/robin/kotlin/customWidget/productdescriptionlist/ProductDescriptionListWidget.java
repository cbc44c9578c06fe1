package com.qualaro.robin.kotlin.customWidget.productdescriptionlist;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import description.ProductDescriptionResponse;

/** The product description given as a list of blocks, shown as HTML. */
public class ProductDescriptionListWidget extends AppCompatTextView {
    public ProductDescriptionListWidget(Context context) {
        super(context);
    }

    public ProductDescriptionListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ProductDescriptionResponse response, String customCss) {
        setText(response == null ? "" : String.valueOf(response));
    }
}
