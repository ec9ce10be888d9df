/*
 * Lays out a temporary project with a traces/cube bundle holding a capture, metadata and a
 * database file, an empty traces/notes folder and an out folder. It then starts an application and
 * a project from the plugin descriptor. children() imitates the Project pane: it takes a node's
 * own children and passes them through every tree structure provider the descriptor registers, in
 * order. The tests check that the bundle folder turns into one leaf node named after its capture
 * that still claims the bundle's other files. They also check that the registered view keeps only
 * the Project pane and hides excluded folders once the property asks for it.
 */
package com.google.sherlock.projectview

import com.intellij.ide.plugins.PluginXml
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.idea.Main
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import java.io.File
import java.nio.file.Files
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test

/** The project tree of a project with a capture bundle, as the host builds it with the registered view and providers. */
class GfxrTraceTreeStructureProviderTest {
  private val base = Files.createTempDirectory("apa-project").toFile()
  private lateinit var project: Project

  @Before
  fun openProject() {
    File(base, "traces/cube").mkdirs()
    File(base, "traces/cube/cube.gfxr").writeText("capture")
    File(base, "traces/cube/metadata.json").writeText("{}")
    File(base, "traces/cube/cube.gfxr.sqlite3").writeText("db")
    File(base, "traces/notes").mkdirs()
    File(base, "out").mkdirs()
    val plugin = PluginXml.load()
    ApplicationManager.setApplication(Application(plugin.services("applicationService"), plugin))
    project = Project(base.path, plugin.services("projectService"))
  }

  @After
  fun deleteProject() {
    // The second test sets this system property, and a leftover value would hide excluded folders
    // in every later test in the same JVM.
    System.clearProperty("ide.hide.excluded.files")
    base.deleteRecursively()
  }

  /** The children of [node] after each registered provider, with the view settings of the Project pane. */
  private fun children(node: AbstractTreeNode<*>): List<AbstractTreeNode<*>> {
    val view = ProjectView.getInstance(project) as ProjectViewImpl
    // Providers are made fresh from their implementation class names, in the order the descriptor
    // lists them.
    val providers = PluginXml.load().extensions("treeStructureProvider").map { Main.newInstance(it.getValue("implementation")) as TreeStructureProvider }
    // fold hands each provider the previous provider's output, starting from the node's unmodified
    // children, always with the Project pane's view settings.
    return providers.fold(node.getChildren()) { children, provider -> provider.modify(node, children, view.getViewSettings("ProjectPane")) }.toList()
  }

  private fun root(): AbstractTreeNode<*> {
    val view = ProjectView.getInstance(project) as ProjectViewImpl
    // The root is a directory node for the project base itself, built directly rather than taken
    // from the pane's tree.
    return PsiDirectoryNode(project, PsiManager.getInstance(project).findDirectory(VirtualFile(base))!!, view.getViewSettings("ProjectPane"))
  }

  private val AbstractTreeNode<*>.text
    get() = presentation.presentableText

  @Test
  fun bundleShowsAsOneLeafNodeOfItsCapture() {
    val traces = children(root()).single { it.text == "traces" }
    // Destructuring takes the first two children in order, so the cube bundle is expected ahead of
    // notes.
    val (bundle, notes) = children(traces)
    assertIs<GfxrNode>(bundle)
    assertEquals("cube.gfxr", bundle.text)
    assertTrue(bundle.isAlwaysLeaf())
    // The node's file is the capture inside the folder, not the bundle folder itself.
    assertEquals(File(base, "traces/cube/cube.gfxr").path, bundle.getVirtualFile()!!.path)
    // The node also reports the bundle's metadata file as its own, although it shows only the
    // capture.
    assertTrue(bundle.contains(VirtualFile(File(base, "traces/cube/metadata.json"))))
    assertIs<PsiDirectoryNode>(notes)
  }

  @Test
  fun sherlockViewHidesThePackagesPaneAndExcludedFilesWhenTheRegistrySaysSo() {
    val view = ProjectView.getInstance(project) as ProjectViewImpl
    view.setupImpl()
    assertEquals(listOf("ProjectPane"), view.panesList.map { it.id })
    // With the property unset, out is listed alongside traces.
    assertEquals(listOf("out", "traces"), children(root()).map { it.text })
    System.setProperty("ide.hide.excluded.files", "true")
    // Setting it to true removes out but keeps traces, so in this project out counts as excluded
    // and traces does not.
    assertEquals(listOf("traces"), children(root()).map { it.text })
  }
}
