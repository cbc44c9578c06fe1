package com.qualaro.widget.gridview;

import android.content.res.Resources;

/** Sizes of the product grids. */
public class GridViewHelper {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
