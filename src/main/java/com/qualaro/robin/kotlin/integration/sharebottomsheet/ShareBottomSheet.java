package com.qualaro.robin.kotlin.integration.sharebottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qualaro.model.Product;

import java.util.ArrayList;

/** Shares a product's pictures and description (reselling stores). */
public class ShareBottomSheet extends BottomSheetDialogFragment {
    private final ArrayList<Product.ProductImage> images;
    private final String description;

    public ShareBottomSheet(ArrayList<Product.ProductImage> images, String description) {
        this.images = images;
        this.description = description;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        text.setText(description == null ? "" : description);
        return text;
    }
}
