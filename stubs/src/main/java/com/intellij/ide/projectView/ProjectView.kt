// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the project tree's
// settings, nodes' presentation and the `treeStructureProvider` extensions that change its nodes.
package com.intellij.ide.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import javax.swing.Icon

/** The project view service of a project (the platform's is `ProjectViewImpl`). */
abstract class ProjectView {
  companion object {
    @JvmStatic fun getInstance(project: Project): ProjectView = project.getService(ProjectView::class.java)
  }
}

/** How a pane of the project tree shows its nodes. */
interface ViewSettings {
  /** Whether excluded files are shown. */
  val isShowExcludedFiles: Boolean
    get() = true

  companion object {
    @JvmField val DEFAULT: ViewSettings = object : ViewSettings {}
  }
}

class PresentationData {
  var presentableText: String? = null

  var icon: Icon? = null
}

/** A `treeStructureProvider` extension: the host passes the children of each node through [modify]. */
interface TreeStructureProvider {
  fun modify(parent: AbstractTreeNode<*>, children: Collection<AbstractTreeNode<*>>, settings: ViewSettings?): Collection<AbstractTreeNode<*>>
}

interface SelectableTreeStructureProvider : TreeStructureProvider {
  /** The element the tree selects for [element] (e.g. the node that stands for it); null: [element] itself. */
  fun getTopLevelElement(element: PsiElement?): PsiElement?
}
