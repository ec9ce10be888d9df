/*
 * Holds fixed Compose content blocks shared as singletons: a label for using a custom trace
 * configuration, an empty block, and a greyed-out GPU counters row.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Checkbox
import org.jetbrains.jewel.ui.component.Text

internal object ComposableSingletons {
  val lambda1147907823: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Use custom trace configuration",
    )
  }

  /**
   * Draws nothing when invoked.
   */
  val lambda1616570805: @Composable () -> Unit = {}

  /**
   * Disabled checkbox with a no-op callback, so clicks never toggle it.
   */
  val lambda138163134: @Composable (RowScope.() -> Unit) = {
    Checkbox(
        checked = false,
        onCheckedChange = {},
        enabled = false,
    )
    Text(
        text = "GPU Counters: Not loaded from device yet",
        color = JewelTheme.globalColors.text.disabled,
    )
  }
}
