package app.util

import androidx.leanback.widget.VerticalGridView

/** The poster grids of the personal centre: four columns. */
fun VerticalGridView.setupGrid(hasFixedSize: Boolean) {
    setNumColumns(4)
    setHasFixedSize(hasFixedSize)
}
