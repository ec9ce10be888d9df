// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the settings dialog of
// File > Settings.... A tree of the registered `applicationConfigurable`s (a page goes under the page
// its `parentId` names), the selected page beside it, OK, Cancel and Apply. Apply applies the changed
// pages and saves the settings. The dialog's components offer it as `Settings.KEY`.
package com.intellij.idea

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.Settings
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Frame
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTree
import javax.swing.WindowConstants
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

class SettingsDialog(owner: Frame?, registrations: List<Map<String, String>>) : JDialog(owner, "Settings", true) {
  private class Page(val id: String?, val parentId: String?, val configurable: Configurable, val displayName: String) {
    var component: JComponent? = null

    override fun toString() = displayName
  }

  private val pages =
    registrations.map {
      val configurable = Main.newInstance(it["instance"] ?: it.getValue("implementation")) as Configurable
      Page(it["id"], it["parentId"], configurable, it["displayName"] ?: configurable.getDisplayName())
    }
  private val nodes = HashMap<Page, DefaultMutableTreeNode>()
  private val tree: JTree
  private val pageArea = JPanel(BorderLayout()).apply { border = BorderFactory.createEmptyBorder(12, 12, 12, 12) }

  /** The dialog as the pages see it. */
  val settings: Settings =
    object : Settings() {
      override fun <T : Configurable> find(type: Class<T>): T? = pages.firstOrNull { type.isInstance(it.configurable) }?.configurable?.let(type::cast)

      override fun select(configurable: Configurable?) {
        val page = pages.firstOrNull { it.configurable === configurable } ?: return
        val path = TreePath(nodes.getValue(page).path)
        tree.expandPath(path.parentPath)
        tree.selectionPath = path
      }
    }

  init {
    val root = DefaultMutableTreeNode()
    pages.forEach { nodes[it] = DefaultMutableTreeNode(it) }
    pages.forEach { page ->
      val parent = pages.firstOrNull { it.id != null && it.id == page.parentId }?.let { nodes[it] } ?: root
      parent.add(nodes.getValue(page))
    }
    tree = JTree(DefaultTreeModel(root)).apply {
      isRootVisible = false
      showsRootHandles = true
      addTreeSelectionListener { show((lastSelectedPathComponent as? DefaultMutableTreeNode)?.userObject as? Page) }
    }
    (0 until tree.rowCount).forEach { tree.expandRow(it) }
    contentPane =
      object : JPanel(BorderLayout()), DataProvider {
        override fun getData(dataId: String): Any? = if (dataId == Settings.KEY.name) settings else null
      }
    contentPane.add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(tree), pageArea).apply { dividerLocation = 240 }, BorderLayout.CENTER)
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    buttons.add(JButton("OK").apply { addActionListener { apply(); close() } })
    buttons.add(JButton("Cancel").apply { addActionListener { close() } })
    // Apply is always enabled here, whereas the IntelliJ Platform enables it only while some page
    // reports isModified.
    buttons.add(JButton("Apply").apply { addActionListener { apply() } })
    contentPane.add(buttons, BorderLayout.SOUTH)
    if (pages.isEmpty()) pageArea.add(JLabel("No settings pages are registered."))
    defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
    addWindowListener(object : java.awt.event.WindowAdapter() {
      override fun windowClosed(e: java.awt.event.WindowEvent) = pages.forEach { if (it.component != null) it.configurable.disposeUIResources() }
    })
    size = Dimension(860, 560)
    setLocationRelativeTo(owner)
    if (tree.rowCount > 0) tree.setSelectionRow(0)
  }

  /** Shows [page], making its component (filled by reset) the first time. */
  private fun show(page: Page?) {
    pageArea.removeAll()
    if (page != null) {
      val component = page.component ?: page.configurable.createComponent()?.also { page.component = it; page.configurable.reset() }
      pageArea.add(JLabel(page.displayName).apply { font = font.deriveFont(font.size2D + 2f) }, BorderLayout.NORTH)
      component?.let { pageArea.add(it, BorderLayout.CENTER) }
    }
    pageArea.revalidate()
    pageArea.repaint()
  }

  /** Applies each shown page that changed, then saves the settings. */
  fun apply() {
    // A ConfigurationException from a page's apply is not caught here, whereas the IntelliJ
    // Platform shows its message in the dialog and keeps the dialog open.
    pages.filter { it.component != null && it.configurable.isModified() }.forEach { it.configurable.apply() }
    ApplicationManager.getApplication().saveSettings()
  }

  private fun close() {
    isVisible = false
    dispose()
  }
}
