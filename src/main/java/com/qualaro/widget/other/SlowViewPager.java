/*
 * Passes both constructors straight to ViewPager and changes nothing else, so paging speed and
 * touch handling are the base class's.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The product page's image pager. */
public class SlowViewPager extends ViewPager {
    public SlowViewPager(Context context) { super(context); }

    public SlowViewPager(Context context, AttributeSet attrs) { super(context, attrs); }
}
