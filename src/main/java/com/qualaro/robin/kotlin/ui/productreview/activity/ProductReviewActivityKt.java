package com.qualaro.robin.kotlin.ui.productreview.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Writes a review of a product (extra productID). */
public class ProductReviewActivityKt extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Write a review");
        setContentView(title);
    }
}
