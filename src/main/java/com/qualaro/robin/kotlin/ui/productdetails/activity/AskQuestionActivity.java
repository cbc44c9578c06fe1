package com.qualaro.robin.kotlin.ui.productdetails.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Asks the store a question about a product (extra productId). */
public class AskQuestionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Ask a question");
        setContentView(title);
    }
}
