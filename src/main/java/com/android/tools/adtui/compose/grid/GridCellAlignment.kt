/*
 * Three vertical placements for a cell within its grid row.
 */
package com.android.tools.adtui.compose.grid

/** Where a cell sits vertically in its grid row. */
enum class GridCellAlignment {
  Top,
  Center,
  Bottom,
}
