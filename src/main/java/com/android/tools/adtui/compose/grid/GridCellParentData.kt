/*
 * Mutable holder for a cell's optional horizontal and vertical alignments, both null by default.
 */
package com.android.tools.adtui.compose.grid

import androidx.compose.ui.Alignment

data class GridCellParentData(
  var horizontalAlignment: Alignment.Horizontal? = null,
  var verticalAlignment: GridCellAlignment? = null,
)
