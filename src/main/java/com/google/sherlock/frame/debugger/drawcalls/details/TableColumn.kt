/*
 * Holds one header and the cells of that column, in row order.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import androidx.compose.runtime.Composable

internal class TableColumn(val header: String) {
  val cells = mutableListOf<@Composable () -> Unit>()
}
