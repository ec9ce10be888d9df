// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a node of the project tree.
package com.intellij.ide.util.treeView

import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class AbstractTreeNode<T : Any>(val project: Project?, value: T) {
  /**
   * The value is fixed at construction here; the platform's node can change it through setValue.
   */
  val value: T? = value

  abstract fun getChildren(): Collection<AbstractTreeNode<*>>

  /** Text and icon of the node, as [update] fills them. */
  val presentation: PresentationData
    get() = PresentationData().also { update(it) }

  protected abstract fun update(presentation: PresentationData)

  /** A leaf is never expanded. */
  open fun isAlwaysLeaf(): Boolean = false

  /** Whether [file] is shown under this node. */
  open fun contains(file: VirtualFile): Boolean = false

  /** The file actions on this node work on. */
  open fun getVirtualFile(): VirtualFile? = null

  open fun canNavigate(): Boolean = false

  open fun canNavigateToSource(): Boolean = false

  /** What a double click does. */
  open fun navigate(requestFocus: Boolean) {}

  override fun toString() = presentation.presentableText ?: value.toString()
}
