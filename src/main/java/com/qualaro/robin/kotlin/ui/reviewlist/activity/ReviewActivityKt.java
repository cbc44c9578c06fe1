package com.qualaro.robin.kotlin.ui.reviewlist.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The reviews of the product ReviewFragmentKt.selectedProduct. */
public class ReviewActivityKt extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Reviews");
        setContentView(title);
    }
}
