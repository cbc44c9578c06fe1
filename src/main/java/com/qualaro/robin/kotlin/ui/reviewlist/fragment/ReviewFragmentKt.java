package com.qualaro.robin.kotlin.ui.reviewlist.fragment;

import androidx.fragment.app.Fragment;

import com.qualaro.model.Product;

/** The list of a product's reviews; the product page sets the product it shows. */
public class ReviewFragmentKt extends Fragment {
    public static Product selectedProduct;
}
