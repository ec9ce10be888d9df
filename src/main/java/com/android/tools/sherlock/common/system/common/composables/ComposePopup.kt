/*
 * Shows Compose content in a plain Swing JDialog owned by the project's frame. show builds a new
 * window on each call, using a JewelComponent that stacks Content over Footer, and doCancelAction
 * disposes it. The open window is held in dialog, which show sets and doCancelAction clears.
 */
package com.android.tools.sherlock.common.system.common.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import java.awt.Dimension
import javax.swing.JDialog
import javax.swing.WindowConstants
import org.jetbrains.jewel.ui.component.DefaultButton
import org.jetbrains.jewel.ui.component.Text

/**
 * A window over the project's frame showing [Content] above [Footer], drawn with Compose in the Jewel theme.
 * The default footer is one [cancelButtonText] button that closes the window (none when it is null).
 */
abstract class ComposePopup(
  private val project: Project,
  private val title: String,
  private val isModal: Boolean = false,
  private val cancelButtonText: String? = null,
  private val okButtonText: String? = null,
  private val isResizable: Boolean = true,
  private val preferredSize: Dimension? = null,
) {
  /**
   * The window from the last show; null before the first show and after doCancelAction.
   */
  private var dialog: JDialog? = null

  @Composable abstract fun Content()

  @Composable
  open fun Footer() {
    // A null cancel text leaves the default footer empty.
    val text = cancelButtonText ?: return
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.End) {
      DefaultButton(onClick = { doCancelAction() }) { Text(text) }
    }
  }

  /** Opens the window. */
  fun show() {
    val owner = WindowManager.getInstance().getFrame(project)
    val window = JDialog(owner, title, isModal)
    window.defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
    window.isResizable = isResizable
    window.contentPane =
      JewelComponent {
        Column {
          // Weight 1 gives Content all the height the footer doesn't use, which keeps the footer
          // at the bottom.
          Box(modifier = Modifier.weight(1f)) { Content() }
          Footer()
        }
      }
    // Without preferredSize the window opens at 480 by 320.
    window.size = preferredSize ?: Dimension(480, 320)
    window.setLocationRelativeTo(owner)
    dialog = window
    // Made visible last because, for a modal window, this call blocks until the window closes, so
    // dialog must already be set.
    window.isVisible = true
  }

  /** Closes the window. */
  fun doCancelAction() {
    dialog?.dispose()
    dialog = null
  }
}
