// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: nodes of files and
// directories in the project tree.
package com.intellij.ide.projectView.impl.nodes

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import javax.swing.UIManager

/** A node of a PSI element; a file node opens the file when navigated. */
abstract class BasePsiNode<T : PsiElement>(project: Project?, value: T, val settings: ViewSettings?) : AbstractTreeNode<T>(project, value) {
  protected abstract fun getChildrenImpl(): Collection<AbstractTreeNode<*>>?

  protected abstract fun updateImpl(data: PresentationData)

  override fun getChildren(): Collection<AbstractTreeNode<*>> = getChildrenImpl().orEmpty()

  override fun update(presentation: PresentationData) = updateImpl(presentation)

  override fun getVirtualFile(): VirtualFile? = (value as? PsiFileSystemItem)?.virtualFile

  override fun contains(file: VirtualFile): Boolean = getVirtualFile()?.let { VfsUtilCore.isAncestor(it, file, false) } ?: false

  override fun canNavigate(): Boolean = value is PsiFile

  override fun canNavigateToSource(): Boolean = canNavigate()

  override fun navigate(requestFocus: Boolean) {
    val file = (value as? PsiFile)?.virtualFile ?: return
    OpenFileDescriptor(project ?: return, file).navigate(requestFocus)
  }
}

/** A directory: its directories, then its files, by name; excluded ones only when [settings] show them. */
open class PsiDirectoryNode(project: Project?, value: PsiDirectory, settings: ViewSettings?) : BasePsiNode<PsiDirectory>(project, value, settings) {
  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
    val dir = value ?: return emptyList()
    val index = project?.let { ProjectFileIndex.getInstance(it) }
    return dir.virtualFile.children
      .filter { settings?.isShowExcludedFiles != false || index?.isExcluded(it) != true }
      .sortedBy { !it.isDirectory }
      .mapNotNull { file ->
        if (file.isDirectory) dir.manager.findDirectory(file)?.let { PsiDirectoryNode(project, it, settings) }
        else dir.manager.findFile(file)?.let { PsiFileNode(project, it, settings) }
      }
  }

  override fun updateImpl(data: PresentationData) {
    data.presentableText = value?.name
    // Here the icon comes from the Swing look and feel; the platform uses its own folder icon.
    data.icon = UIManager.getIcon("FileView.directoryIcon")
  }
}

class PsiFileNode(project: Project?, value: PsiFile, settings: ViewSettings?) : BasePsiNode<PsiFile>(project, value, settings) {
  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

  override fun isAlwaysLeaf(): Boolean = true

  override fun updateImpl(data: PresentationData) {
    data.presentableText = value?.name
    // Here the Swing look and feel's file icon; the platform shows the icon of the file's type.
    data.icon = UIManager.getIcon("FileView.fileIcon")
  }
}
