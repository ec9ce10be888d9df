// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's one main window.
// File (New Project..., Open..., Settings..., Exit), the registered actions, a project tree for an
// open project, editor tabs for the registered file editor provider (a plain text editor for other
// text files, an optional right split) and a notification area. Opening a project runs the registered
// post-startup activities; closing it (another project, Exit, closing the window) tells the close listeners.
// The menus are the action manager's groups (a blocked, emptied group is not shown); the project tree
// is the project view's pane, its children passed through the registered `treeStructureProvider`s,
// with a popup menu (Rename..., Show Excluded Files); with no project open, the editor area shows the
// registered welcome tabs. Notifications sent before the window opened are shown once it opens.
package com.intellij.idea

import com.intellij.ide.plugins.PluginXml
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.wm.ToolWindowEP
import com.intellij.openapi.wm.WelcomeTabFactory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import com.intellij.toolWindow.DefaultToolWindowLayoutBuilder
import com.intellij.toolWindow.DefaultToolWindowLayoutExtension
import java.awt.Component
import javax.swing.JCheckBoxMenuItem
import javax.swing.JComboBox
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JTabbedPane
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultTreeCellRenderer
import javax.swing.tree.TreePath
import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectCloseListener
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainWindow private constructor(private val plugin: PluginXml) : JFrame("Android Performance Analyzer") {
  var project: Project? = null
    private set

  private val tree =
    JTree(DefaultTreeModel(DefaultMutableTreeNode("No project open"))).apply {
      cellRenderer =
        object : DefaultTreeCellRenderer() {
          override fun getTreeCellRendererComponent(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean): Component {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)
            ((value as? DefaultMutableTreeNode)?.userObject as? AbstractTreeNode<*>)?.presentation?.let { presentation ->
              text = presentation.presentableText
              presentation.icon?.let { icon = it }
            }
            return this
          }
        }
    }
  private var fillingPanes = false
  private val paneChooser =
    JComboBox<AbstractProjectViewPane>().apply {
      isVisible = false // until a project is open
      addActionListener { if (!fillingPanes) refreshTree() }
      renderer = javax.swing.DefaultListCellRenderer().let { base ->
        javax.swing.ListCellRenderer<AbstractProjectViewPane> { list, value, index, selected, focused ->
          base.getListCellRendererComponent(list, value?.title, index, selected, focused)
        }
      }
    }
  private val editorArea =
    EditorArea(welcomeTabs()) { editor ->
      // The platform publishes the new selection to the project's FileEditorManagerListeners.
      project?.listeners(FileEditorManagerListener::class.java)?.forEach { it.selectionChanged(FileEditorManagerEvent(editor)) }
    }
  private val treeStructureProviders by lazy {
    ExtensionPointName<TreeStructureProvider>("com.intellij.treeStructureProvider").extensionList
  }
  private val notificationArea = NotificationArea()
  private val providers by lazy {
    plugin.extensions("fileEditorProvider").map { Main.newInstance(it.getValue("implementation")) as FileEditorProvider }
  }

  init {
    defaultCloseOperation = EXIT_ON_CLOSE
    addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) = closeProject()
    })
    jMenuBar = JMenuBar().apply {
      val mainMenu = ActionManager.getInstance().getAction("MainMenu") as ActionGroup
      mainMenu.getChildren(null).filterIsInstance<ActionGroup>().filter { it.getChildren(null).isNotEmpty() }.forEach { add(menu(it)) }
    }
    tree.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val node = selectedNode()
        if (e.clickCount == 2 && node != null && node.canNavigate()) node.navigate(true)
      }

      override fun mousePressed(e: MouseEvent) = popup(e)

      override fun mouseReleased(e: MouseEvent) = popup(e)

      private fun popup(e: MouseEvent) {
        if (!e.isPopupTrigger) return
        tree.getPathForLocation(e.x, e.y)?.let { tree.selectionPath = it }
        val group = ActionManager.getInstance().getAction("ProjectViewPopupMenu") as ActionGroup
        JPopupMenu().apply { addItems(this, group) }.takeIf { it.components.any(Component::isVisible) }?.show(tree, e.x, e.y)
      }
    })
    // The project tree is the platform's Project tool window.
    val projectWindow = ToolWindowEP.EP_NAME.extensionList.any { it.id == "Project" }
    val treePanel = JPanel(BorderLayout()).apply { add(paneChooser, BorderLayout.NORTH); add(JScrollPane(tree), BorderLayout.CENTER) }
    contentPane.add(if (projectWindow) JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, editorArea).apply { dividerLocation = 260 } else editorArea, BorderLayout.CENTER)
    contentPane.add(notificationArea, BorderLayout.SOUTH)
    Notification.takePending().forEach { (notification, project) -> notificationArea.show(notification, project) }
    logToolWindowLayout()
    size = Dimension(1280, 820)
    setLocationRelativeTo(null)
  }

  private fun item(text: String, onClick: () -> Unit) = JMenuItem(text).apply { addActionListener { onClick() } }

  /** The menu of [group]: its items are made when it opens, each action updated first, as the platform does. */
  private fun menu(group: ActionGroup): JMenu {
    val manager = ActionManager.getInstance()
    val menu = JMenu(manager.getId(group)?.let { manager.getText(it) } ?: "")
    menu.addMenuListener(object : MenuListener {
      override fun menuSelected(e: MenuEvent) {
        menu.removeAll()
        addItems(menu.popupMenu, group)
      }

      override fun menuDeselected(e: MenuEvent) {}

      override fun menuCanceled(e: MenuEvent) {}
    })
    return menu
  }

  /** The items of [group]'s children; an action its update hides is left out, a group is a submenu. */
  private fun addItems(menu: JPopupMenu, group: ActionGroup) {
    val manager = ActionManager.getInstance()
    for (action in group.getChildren(null)) {
      when (action) {
        is Separator -> menu.addSeparator()
        is ActionGroup -> if (action.getChildren(null).isNotEmpty()) menu.add(menu(action))
        else -> {
          val presentation = Presentation(manager.getId(action)?.let { manager.getText(it) } ?: "")
          action.update(event(presentation))
          if (!presentation.isVisible) continue
          val menuItem =
            if (action is ToggleAction) JCheckBoxMenuItem(presentation.text, action.isSelected(event(presentation)))
            else JMenuItem(presentation.text)
          menuItem.isEnabled = presentation.isEnabled
          menuItem.addActionListener { action.actionPerformed(event(presentation)) }
          menu.add(menuItem)
        }
      }
    }
  }

  /**
   * The event's data offers only the selected file and the selected editor besides the project,
   * whereas the IntelliJ Platform's data context also answers keys such as the PSI element and the
   * selected files.
   */
  private fun event(presentation: Presentation) =
    AnActionEvent(
      project,
      presentation,
      mapOf<DataKey<*>, Any?>(CommonDataKeys.VIRTUAL_FILE to selectedFile(), PlatformDataKeys.FILE_EDITOR to selectedEditor),
    )

  private fun selectedNode(): AbstractTreeNode<*>? =
    (tree.lastSelectedPathComponent as? DefaultMutableTreeNode)?.userObject as? AbstractTreeNode<*>

  /** The file of the selected tree node (for a trace bundle node, its capture). */
  private fun selectedFile(): VirtualFile? = selectedNode()?.getVirtualFile()

  /** The PSI element of the selected tree node. */
  internal fun selectedPsiElement(): PsiElement? = selectedNode()?.value as? PsiElement

  /** Shows the New Project dialog with the registered project generators. */
  internal fun newProject() {
    val dialog = NewProjectDialog(this)
    if (dialog.hasGenerators) dialog.isVisible = true
    else JOptionPane.showMessageDialog(this, "No project generators are registered.", "New Project", JOptionPane.INFORMATION_MESSAGE)
  }

  internal fun exit() {
    closeProject()
    exitProcess(0)
  }

  /** A disposed window is no longer the main window; the next [getInstance] makes a new one. */
  override fun dispose() {
    super.dispose()
    if (instance === this) instance = null
  }

  internal fun chooseAndOpen() {
    val chooser = JFileChooser().apply { fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES }
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return
    open(chooser.selectedFile)
  }

  /** A directory opens as the project; a file opens in an editor tab. */
  fun open(file: File) {
    if (file.isDirectory) openProject(file) else LocalFileSystem.findFileByIoFile(file)?.let { openFile(it) }
  }

  fun openProject(dir: File): Project {
    closeProject()
    val opened = Project(dir.absolutePath, plugin.services("projectService"))
    project = opened
    title = "${opened.name} - Android Performance Analyzer"
    refreshTree()
    // The platform runs the postStartupActivity extensions in the background once the project is open.
    plugin.extensions("postStartupActivity").forEach {
      val activity = Main.newInstance(it.getValue("implementation")) as ProjectActivity
      // Each activity runs in a scope of its own, so closing the project does not cancel it,
      // unlike the IntelliJ Platform, which runs project activities in the project's coroutine
      // scope.
      CoroutineScope(Dispatchers.Default).launch { activity.execute(opened) }
    }
    return opened
  }

  /**
   * Closes the open project, if any: its editor tabs, then the ProjectCloseListeners hear of it (it
   * is no longer among the open projects), then its services are disposed.
   */
  fun closeProject() {
    val previous = project ?: return
    editorArea.closeAll()
    project = null
    // Only projectClosed is called, whereas the IntelliJ Platform first calls
    // projectClosingBeforeSave and projectClosing on these listeners.
    ApplicationManager.getApplication().listeners(ProjectCloseListener::class.java).forEach { it.projectClosed(previous) }
    previous.dispose()
  }

  /** The id of the project view pane the tree shows. */
  internal val paneId: String
    get() = (paneChooser.selectedItem as? AbstractProjectViewPane)?.id ?: "ProjectPane"

  /**
   * Rebuilds the tree of the selected pane from the project's directory: each node's children pass
   * through the tree structure providers with the pane's view settings. Expanded nodes stay expanded.
   */
  fun refreshTree() {
    // The tree changes only when this runs (opening a project, choosing a pane, after a rename),
    // whereas the IntelliJ Platform's project view also follows file system changes by itself.
    val project = project ?: return
    val view = ProjectView.getInstance(project) as? ProjectViewImpl ?: return
    view.setupImpl()
    val panes = view.panesList
    if ((0 until paneChooser.itemCount).map { paneChooser.getItemAt(it) } != panes) {
      val selected = paneId
      fillingPanes = true
      try {
        paneChooser.removeAllItems()
        panes.forEach { paneChooser.addItem(it) }
        paneChooser.selectedItem = panes.firstOrNull { it.id == selected } ?: panes.firstOrNull()
      } finally {
        fillingPanes = false
      }
      paneChooser.isVisible = true
    }
    val pane = paneChooser.selectedItem as? AbstractProjectViewPane ?: return
    val settings = view.getViewSettings(pane.id)
    val baseDir = LocalFileSystem.findFileByIoFile(File(project.basePath)) ?: return
    val root = PsiDirectoryNode(project, PsiManager.getInstance(project).findDirectory(baseDir) ?: return, settings)
    fun node(treeNode: AbstractTreeNode<*>): DefaultMutableTreeNode =
      DefaultMutableTreeNode(treeNode).apply {
        if (treeNode.isAlwaysLeaf()) return@apply
        treeStructureProviders
          .fold(treeNode.getChildren()) { children, provider -> provider.modify(treeNode, children, settings) }
          .filter { pane.showsFiles || it !is PsiFileNode }
          .forEach { add(node(it)) }
      }
    val expanded = (0 until tree.rowCount).map { tree.getPathForRow(it) }.filter { tree.isExpanded(it) }.mapNotNull { pathKey(it) }.toSet()
    val model = DefaultTreeModel(node(root))
    tree.model = model
    tree.expandRow(0)
    var row = 0
    while (row < tree.rowCount) {
      val path = tree.getPathForRow(row++)
      if (pathKey(path) in expanded) tree.expandPath(path)
    }
  }

  private fun pathKey(path: TreePath): String? =
    path.path.joinToString("/") { ((it as DefaultMutableTreeNode).userObject as? AbstractTreeNode<*>)?.presentation?.presentableText.orEmpty() }

  /**
   * Renames the element of the selected node to the name the user enters, with what the first
   * renamePsiElementProcessor that can process it adds to the renames; deepest files first.
   */
  internal fun renameSelected() {
    val element = selectedPsiElement() as? PsiFileSystemItem ?: return
    val newName = JOptionPane.showInputDialog(this, "Rename ${element.name} to:", element.name)?.trim() ?: return
    if (newName.isEmpty() || newName == element.name) return
    val renames = linkedMapOf<PsiElement, String>(element to newName)
    RenamePsiElementProcessor.forElement(element).prepareRenaming(element, newName, renames)
    val moves =
      renames.mapNotNull { (item, name) -> (item as? PsiFileSystemItem)?.let { File(it.virtualFile.path) to File(File(it.virtualFile.path).parentFile, name) } }
        .sortedByDescending { (from, _) -> from.absoluteFile.toPath().nameCount }
    moves.firstOrNull { (from, to) -> to.exists() && to != from }?.let { (_, to) ->
      JOptionPane.showMessageDialog(this, "${to.name} already exists.", "Rename", JOptionPane.ERROR_MESSAGE)
      return
    }
    // Files are moved on disk with File.renameTo, and renames of elements that are not files or
    // directories are dropped, whereas the IntelliJ Platform's rename refactoring also updates
    // references and can be undone.
    moves.forEach { (from, to) -> if (!from.renameTo(to)) JOptionPane.showMessageDialog(this, "Cannot rename ${from.name}.", "Rename", JOptionPane.ERROR_MESSAGE) }
    refreshTree()
  }

  /** The welcome screen: the registered welcome tabs. */
  private fun welcomeTabs(): JTabbedPane =
    JTabbedPane(JTabbedPane.LEFT).apply { WelcomeTabFactory.WELCOME_TAB_FACTORY_EP.extensionList.forEach { addTab(it.title, it.createComponent()) } }

  /** Builds the default tool window layout with the registered extensions and logs it. */
  private fun logToolWindowLayout() {
    val builder = DefaultToolWindowLayoutBuilder()
    builder.left.addOrUpdate("Project") {}
    ExtensionPointName<DefaultToolWindowLayoutExtension>("com.intellij.defaultToolWindowLayout").extensionList.forEach { it.buildV2Layout(builder) }
    java.util.logging.Logger.getLogger(MainWindow::class.java.name).info("Default tool window layout: $builder")
  }

  /** Help > Check for Updates...: shows the address the update check would fetch (it fetches nothing). */
  internal fun checkForUpdates() {
    val url = UpdateCheck.updateUrl()
    val text = if (url == null) "No update metadata URL is registered." else "Build ${ApplicationInfo.getInstance().build.asString()}\nThe update check would fetch:\n$url"
    java.util.logging.Logger.getLogger(MainWindow::class.java.name).info("Update check: ${url ?: "none"}")
    JOptionPane.showMessageDialog(this, text, "Check for Updates", JOptionPane.INFORMATION_MESSAGE)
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

  /** File > Settings...: the registered application settings pages. */
  internal fun showSettings() {
    SettingsDialog(this, plugin.extensions("applicationConfigurable")).isVisible = true
  }

  companion object {
    private var instance: MainWindow? = null

    fun getInstance(): MainWindow = instance ?: getInstance(PluginXml.load())

    fun getInstance(plugin: PluginXml): MainWindow = instance ?: MainWindow(plugin).also { instance = it }

    /** The main window if it was created, without creating it. */
    fun getInstanceIfCreated(): MainWindow? = instance
  }
}
