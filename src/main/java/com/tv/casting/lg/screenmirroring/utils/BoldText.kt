package com.tv.casting.lg.screenmirroring.utils

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Sets the bold style on a dialog button's text: the view itself when it is a TextView, otherwise
 * the TextViews inside it. A null view is left alone.
 */
fun View?.makeTextBold() {
    when (this) {
        is TextView -> setTypeface(typeface, Typeface.BOLD)
        is ViewGroup -> for (i in 0 until childCount) getChildAt(i).makeTextBold()
    }
}
