// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's one main window.
// File (New Project..., Open..., Settings..., Exit), the registered actions, a project tree for an
// open project and editor tabs for the registered file editor provider.
package com.intellij.idea

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.io.File
import javax.swing.JFileChooser
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTabbedPane
import javax.swing.JTree
import javax.swing.SwingConstants
import javax.swing.event.MenuEvent
import javax.swing.event.MenuListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import kotlin.system.exitProcess

class MainWindow private constructor(private val plugin: PluginXml) : JFrame("Android Performance Analyzer") {
  var project: Project? = null
    private set

  private val tree = JTree(DefaultTreeModel(DefaultMutableTreeNode("No project open")))
  private val tabs = JTabbedPane()
  private val editors = mutableListOf<Pair<VirtualFile, FileEditor>>()
  private val providers by lazy {
    plugin.extensions("fileEditorProvider").map { Main.newInstance(it.getValue("implementation")) as FileEditorProvider }
  }

  init {
    defaultCloseOperation = EXIT_ON_CLOSE
    jMenuBar = JMenuBar().apply {
      add(JMenu("File").apply {
        add(item("New Project...") { newProject() })
        add(item("Open...") { chooseAndOpen() })
        add(item("Settings...") { showSettings() })
        addSeparator()
        add(item("Exit") { exitProcess(0) })
      })
      val actions = plugin.actions.filter { it["class"] != null }
      if (actions.isNotEmpty()) add(actionsMenu(actions))
    }
    tabs.addTab("Welcome", JLabel("Open a project or a file from the File menu.", SwingConstants.CENTER))
    tree.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2) selectedFile()?.takeIf { !it.isDirectory }?.let { openFile(it) }
      }
    })
    contentPane.add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(tree), tabs).apply { dividerLocation = 260 }, BorderLayout.CENTER)
    size = Dimension(1280, 820)
    setLocationRelativeTo(null)
  }

  private fun item(text: String, onClick: () -> Unit) = JMenuItem(text).apply { addActionListener { onClick() } }

  /** The registered actions; each is updated when the menu opens, as the platform does. */
  private fun actionsMenu(actions: List<Map<String, String>>): JMenu {
    val menu = JMenu("Tools")
    val entries = actions.map { attributes ->
      val action = Main.newInstance(attributes.getValue("class")) as AnAction
      val presentation = Presentation(attributes["text"] ?: attributes.getValue("id"))
      val menuItem = item(presentation.text) { action.actionPerformed(event(presentation)) }
      menu.add(menuItem)
      Triple(action, presentation, menuItem)
    }
    menu.addMenuListener(object : MenuListener {
      override fun menuSelected(e: MenuEvent) {
        entries.forEach { (action, presentation, menuItem) ->
          action.update(event(presentation))
          menuItem.isEnabled = presentation.isEnabled
          menuItem.isVisible = presentation.isVisible
        }
      }

      override fun menuDeselected(e: MenuEvent) {}

      override fun menuCanceled(e: MenuEvent) {}
    })
    return menu
  }

  private fun event(presentation: Presentation) =
    AnActionEvent(project, presentation, mapOf<DataKey<*>, Any?>(CommonDataKeys.VIRTUAL_FILE to selectedFile()))

  private fun selectedFile(): VirtualFile? =
    (tree.lastSelectedPathComponent as? DefaultMutableTreeNode)?.userObject as? VirtualFile

  private fun newProject() {
    val chooser = JFileChooser().apply { dialogTitle = "New Project Location"; fileSelectionMode = JFileChooser.DIRECTORIES_ONLY }
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return
    val dir = chooser.selectedFile.apply { mkdirs() }
    openProject(dir)
  }

  private fun chooseAndOpen() {
    val chooser = JFileChooser().apply { fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES }
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return
    open(chooser.selectedFile)
  }

  /** A directory opens as the project; a file opens in an editor tab. */
  fun open(file: File) {
    if (file.isDirectory) openProject(file) else LocalFileSystem.findFileByIoFile(file)?.let { openFile(it) }
  }

  fun openProject(dir: File): Project {
    val opened = Project(dir.absolutePath, plugin.services("projectService"))
    project = opened
    title = "${opened.name} - Android Performance Analyzer"
    refreshTree()
    return opened
  }

  fun refreshTree() {
    val base = project?.basePath?.let { File(it) } ?: return
    fun node(file: File): DefaultMutableTreeNode =
      DefaultMutableTreeNode(VirtualFile(file)).apply {
        file.listFiles()?.sortedWith(compareBy({ !it.isDirectory }, { it.name }))?.forEach { add(node(it)) }
      }
    tree.model = DefaultTreeModel(node(base))
  }

  fun openFile(file: VirtualFile) {
    editors.indexOfFirst { it.first == file }.takeIf { it >= 0 }?.let { tabs.selectedIndex = it + 1; return }
    val currentProject = project ?: openProject(File(file.path).absoluteFile.parentFile)
    val provider = providers.firstOrNull { it.accept(currentProject, file) }
    if (provider == null) {
      JOptionPane.showMessageDialog(this, "No editor is registered for ${file.name}.")
      return
    }
    val editor = provider.createEditor(currentProject, file)
    editors += file to editor
    tabs.addTab(editor.getName(), editor.getComponent())
    tabs.selectedIndex = tabs.tabCount - 1
  }

  private fun showSettings() {
    JOptionPane.showMessageDialog(this, "No settings pages are registered.", "Settings", JOptionPane.INFORMATION_MESSAGE)
  }

  companion object {
    private var instance: MainWindow? = null

    fun getInstance(plugin: PluginXml = PluginXml.load()): MainWindow = instance ?: MainWindow(plugin).also { instance = it }
  }
}
