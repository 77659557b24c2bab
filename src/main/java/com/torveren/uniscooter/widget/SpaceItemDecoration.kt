/*
 * Gives every list item a bottom offset of space, and also a top offset to the item at adapter
 * position 0 when includeEdge is set.
 */
package com.torveren.uniscooter.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts space between the rows of a vertical list; with includeEdge also above the first row.
 */
class SpaceItemDecoration(private val space: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // A view being removed reports NO_POSITION, so it never gets the top gap.
        if (includeEdge && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space
        }
        outRect.bottom = space
    }
}
