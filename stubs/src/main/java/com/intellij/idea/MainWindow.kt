// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's one main window.
// File (New Project..., Open..., Settings..., Exit), the registered actions, a project tree for an
// open project, editor tabs for the registered file editor provider (a plain text editor for other
// text files, an optional right split) and a notification area.
package com.intellij.idea

import com.intellij.ide.plugins.PluginXml
import com.intellij.notification.Notification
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
  private val editorArea = EditorArea(JLabel("Open a project or a file from the File menu.", SwingConstants.CENTER))
  private val notificationArea = NotificationArea()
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
    tree.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2) selectedFile()?.takeIf { !it.isDirectory }?.let { openFile(it) }
      }
    })
    contentPane.add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(tree), editorArea).apply { dividerLocation = 260 }, BorderLayout.CENTER)
    contentPane.add(notificationArea, BorderLayout.SOUTH)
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
    project?.let { previous ->
      editorArea.closeAll()
      previous.dispose()
    }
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

  /**
   * Opens [file] in a tab (in the right split if [rightSplit]) with the editor of the first provider
   * that accepts it, else the plain text editor; selects its tab if it is open there already.
   */
  fun openFile(file: VirtualFile, rightSplit: Boolean = false): FileEditor? {
    val currentProject = project ?: openProject(File(file.path).absoluteFile.parentFile)
    return editorArea.open(file, rightSplit) {
      val provider = providers.firstOrNull { it.accept(currentProject, file) }
      val editor = provider?.createEditor(currentProject, file) ?: TextFileEditor.create(currentProject, file)
      if (editor == null) JOptionPane.showMessageDialog(this, "No editor is registered for ${file.name}.")
      editor
    }
  }

  /** The editor of the selected tab (in the pane used last). */
  val selectedEditor: FileEditor?
    get() = editorArea.selectedEditor

  /** The editors of the selected tabs of each pane. */
  val selectedEditors: List<FileEditor>
    get() = editorArea.selectedEditors

  val allEditors: List<FileEditor>
    get() = editorArea.allEditors

  fun showNotification(notification: Notification, project: Project?) {
    notificationArea.show(notification, project)
  }

  private fun showSettings() {
    JOptionPane.showMessageDialog(this, "No settings pages are registered.", "Settings", JOptionPane.INFORMATION_MESSAGE)
  }

  companion object {
    private var instance: MainWindow? = null

    fun getInstance(): MainWindow = instance ?: getInstance(PluginXml.load())

    fun getInstance(plugin: PluginXml): MainWindow = instance ?: MainWindow(plugin).also { instance = it }

    /** The main window if it was created, without creating it. */
    fun getInstanceIfCreated(): MainWindow? = instance
  }
}
