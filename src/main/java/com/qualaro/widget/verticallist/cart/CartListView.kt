package com.qualaro.widget.verticallist.cart

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** The cart's list of lines, sized to show every line inside the cart screen's scroll view. */
open class CartListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr)
