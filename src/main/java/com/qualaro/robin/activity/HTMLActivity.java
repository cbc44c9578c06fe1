/*
 * Shows an HTML string from the intent as formatted text in a plain TextView, using the title
 * extra as the screen title.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.text.HtmlCompat;

/** Shows an HTML text (extras title and html), e.g. a product's full description. */
public class HTMLActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        TextView text = new TextView(this);
        String html = getIntent().getStringExtra("html");
        // A missing html extra shows an empty view; compact mode separates block elements with
        // single line breaks.
        text.setText(html == null ? "" : HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT));
        setContentView(text);
    }
}
