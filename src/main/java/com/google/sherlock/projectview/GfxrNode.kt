package com.google.sherlock.projectview

import com.google.sherlock.frame.editor.GfxrCaptureFileType
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.BasePsiNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory

/**
 * Custom project view node for GFXR Trace bundles.
 *
 * This node overrides the default behavior of [BasePsiNode] so
 * that GFXR trace bundles appear as collapsible nodes that
 * represent a single entity (the trace itself).
 */
class GfxrNode(project: Project?, value: PsiDirectory, viewSettings: ViewSettings?) :
  BasePsiNode<PsiDirectory>(project, value, viewSettings) {

  /** There is no children when viewing the Project View from to the trace bundles. */
  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

  /** This node can never be expanded. */
  override fun isAlwaysLeaf(): Boolean = true

  /**
   * Using the GFXR trace file mame, will update the node's presentation.
   *
   * @note This is crucial to show this node the other way the directory and nested files show
   * the same label.
   */
  override fun updateImpl(data: PresentationData) {
    val dir = value ?: return
    val gfxrFile = GfxrBundleUtils.findGfxrFile(dir.virtualFile)
    // If the trace file is missing, the node falls back to the directory name instead of showing
    // an empty label.
    val name = gfxrFile?.name ?: dir.name
    data.presentableText = name
    data.icon = GfxrCaptureFileType.INSTANCE.icon
  }

  /** Checks if the passed `file` is contained within the bundle directory. */
  override fun contains(file: VirtualFile): Boolean {
    val dir = value?.virtualFile ?: return false
    // With strict set to false, the bundle directory itself also counts as contained, not only the
    // files below it.
    return VfsUtilCore.isAncestor(dir, file, false)
  }

  /** Obtain's the virtual file that represents this virtual node. */
  override fun getVirtualFile(): VirtualFile? {
    val dir = value?.virtualFile ?: return null
    // Returns the trace, not the directory, so actions on the node target the trace. It falls back
    // to the directory when no trace exists.
    return GfxrBundleUtils.findGfxrFile(dir) ?: dir
  }

  /** Checks if this node is navigable. */
  override fun canNavigate(): Boolean {
    val dir = value?.virtualFile ?: return super.canNavigate()
    val gfxrFile = GfxrBundleUtils.findGfxrFile(dir)
    // The node is navigable whenever a trace exists, even if the base directory node would not be.
    return gfxrFile != null || super.canNavigate()
  }

  /** Checks if this node is navigable to source. */
  override fun canNavigateToSource(): Boolean {
    return canNavigate()
  }

  /** Navigates to GFXR trace file contained by this node. */
  override fun navigate(requestFocus: Boolean) {
    val dir = value?.virtualFile
    if (dir != null) {
      val gfxrFile = GfxrBundleUtils.findGfxrFile(dir)
      val proj = project
      // The project can be null, and OpenFileDescriptor needs one. Without a project or a trace,
      // the default directory navigation runs instead.
      if (proj != null && gfxrFile != null) {
        OpenFileDescriptor(proj, gfxrFile).navigate(requestFocus)
      } else {
        super.navigate(requestFocus)
      }
    } else {
      super.navigate(requestFocus)
    }
  }
}
