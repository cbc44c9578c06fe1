package com.qualaro.robin.kotlin.customWidget.contactforprice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** The contact-for-price form of a product (arguments product_title and product_id). */
public class DynamicFormDialog extends DialogFragment {
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(requireContext());
        Bundle args = getArguments();
        title.setText(args == null ? "" : args.getString("product_title", ""));
        return title;
    }
}
