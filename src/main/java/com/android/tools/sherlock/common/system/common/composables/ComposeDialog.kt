/*
 * Hosts Compose content in the IDE's DialogWrapper. Subclasses supply Content and, optionally,
 * Footer, which go into JewelComponent panels for the centre and the bottom-left areas. Sizes from
 * the constructor are applied to the centre panel. An optional StateFlow drives whether OK is
 * enabled, collected in a scope that lives until dispose.
 */
package com.android.tools.sherlock.common.system.common.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities
import java.awt.BorderLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * A modal dialog whose content ([Content]) and bottom-left area ([Footer]) are composables in the
 * Jewel theme. The content scrolls when it is taller than the dialog. [size], [preferredSize] and
 * [minimumSize] set the content area (the first given is its preferred size; [minimumSize] is also
 * its least size). While [isOkButtonEnabledState] is false, OK is disabled.
 */
abstract class ComposeDialog(
  val project: Project,
  title: String,
  okButtonText: String? = null,
  size: Dimension? = null,
  preferredSize: Dimension? = null,
  minimumSize: Dimension? = null,
) : DialogWrapper(project) {
  /**
   * The first non-null of size, preferredSize and minimumSize becomes the preferred size; e.g.
   * when only minimumSize is given, it is both the preferred and the least size.
   */
  private val contentSize = size ?: preferredSize ?: minimumSize
  private val contentMinimumSize = minimumSize
  /**
   * SupervisorJob keeps one failed child from cancelling the scope; the scope itself is cancelled
   * in dispose.
   */
  private val uiScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

  /** Whether OK can be pressed; null keeps it enabled. */
  open val isOkButtonEnabledState: StateFlow<Boolean>?
    get() = null

  init {
    this.title = title
    okButtonText?.let { setOKButtonText(it) }
    // DialogWrapper.init builds the panels, which calls createCenterPanel; the title and OK text
    // are set first, and the property initializers above have already run, so contentSize is ready
    // when the panel reads it.
    init()
  }

  @Composable abstract fun Content()

  @Composable open fun Footer() {}

  override fun createCenterPanel(): JComponent =
    JewelComponent {
        // Scrolling is inside the Compose content, so content taller than the panel scrolls
        // instead of stretching the dialog.
        Box(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(8.dp)) { Content() }
      }
      .apply {
        contentSize?.let { preferredSize = it }
        contentMinimumSize?.let { minimumSize = it }
      }

  override fun createSouthAdditionalPanel(): JPanel =
    JPanel(BorderLayout()).apply {
      // The footer area gets a fixed preferred size of 200 by 36.
      add(JewelComponent { Footer() }.apply { preferredSize = Dimension(200, 36) }, BorderLayout.CENTER)
    }

  override fun show() {
    // Collection starts before super.show(), which blocks for a modal dialog until it closes. Each
    // value is posted to the Swing thread because the collector runs on the Default dispatcher.
    isOkButtonEnabledState?.let { enabled ->
      uiScope.launch { enabled.collect { SwingUtilities.invokeLater { setOKActionEnabled(it) } } }
    }
    super.show()
  }

  override fun dispose() {
    // Stops the OK-state collector before the dialog's resources are released.
    uiScope.cancel()
    super.dispose()
  }
}
