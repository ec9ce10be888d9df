/*
 * Holds composable content lambdas for the Perfetto configuration form: a label row, a disabled
 * placeholder row for GPU counters, and a content slot that draws nothing.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Checkbox
import org.jetbrains.jewel.ui.component.Text

internal object ComposableSingletonsPerfettoConfigFormKt {

  /**
   * Row content that shows only the label for the custom trace configuration option.
   */
  internal val lambda1147907823: @Composable (RowScope.() -> Unit) = {
    Text("Use custom trace configuration")
  }

  // Placeholder row shown while GPU counters have not been read from the device.
  internal val lambda138163134: @Composable (RowScope.() -> Unit) = {
    Checkbox(checked = false, onCheckedChange = {}, enabled = false)
    Text(
      "GPU Counters: Not loaded from device yet",
      color = JewelTheme.globalColors.text.disabled,
    )
  }

  /**
   * Content slot that renders nothing.
   */
  internal val lambda1616570805: @Composable (() -> Unit) = {}

}
