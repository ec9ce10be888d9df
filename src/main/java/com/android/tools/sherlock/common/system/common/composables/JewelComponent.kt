/*
 * Wraps composable content in a Swing ComposePanel with the Jewel IntUi theme applied and the
 * theme's panel background filling the area, so Compose UI can go wherever Swing expects a
 * component, as in ComposeDialog and ComposePopup.
 */
package com.android.tools.sherlock.common.system.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposePanel
import javax.swing.JComponent
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.intui.standalone.theme.IntUiTheme

/** A Swing component that shows [content] in the Jewel theme, on the theme's panel background. */
fun JewelComponent(content: @Composable () -> Unit): JComponent =
  ComposePanel().apply {
    setContent {
      IntUiTheme {
        // fillMaxSize makes the background cover the whole panel, not just the size of the
        // content.
        Box(modifier = Modifier.fillMaxSize().background(JewelTheme.globalColors.panelBackground)) {
          content()
        }
      }
    }
  }
