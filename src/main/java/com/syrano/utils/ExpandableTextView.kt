/*
 * Starts at four visible lines. Each tap switches between all lines and four, and any other
 * maxLines set from outside becomes four on the next tap.
 */
package com.syrano.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text that shows its first few lines and all of them after a tap (a second tap folds it again). */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val collapsedLines = 4

    init {
        maxLines = collapsedLines
        setOnClickListener { maxLines = if (maxLines == collapsedLines) Int.MAX_VALUE else collapsedLines }
    }
}
