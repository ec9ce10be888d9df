/*
 * Gives forms consistent spacing: FormRow and FormColumn are a Row and a Column with 8dp default
 * spacing, and SPACE_BY_SMALL is a tighter 4dp arrangement for the parts of one entry.
 */
package com.google.sherlock.common.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The small gap between the parts of one form entry, e.g. an icon and its label. */
val SPACE_BY_SMALL: Arrangement.HorizontalOrVertical = Arrangement.spacedBy(4.dp)

/** One line of a form: its parts side by side, centred vertically, 8dp apart. */
@Composable
fun FormRow(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(8.dp),
  verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
  content: @Composable RowScope.() -> Unit,
) {
  // The arguments follow Row's parameter order; callers can override both the spacing and the
  // alignment.
  Row(modifier, horizontalArrangement, verticalAlignment, content)
}

/** The lines of a form, one below the other, 8dp apart. */
@Composable
fun FormColumn(
  modifier: Modifier = Modifier,
  verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(8.dp),
  content: @Composable ColumnScope.() -> Unit,
) {
  // Horizontal alignment is fixed to Start, so every line lines up on the left edge; only the
  // spacing can be changed.
  Column(modifier, verticalArrangement, Alignment.Start, content)
}
