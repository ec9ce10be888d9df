package com.google.sherlock.projectview

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.intellij.ide.projectView.SelectableTreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * A [SelectableTreeStructureProvider] that modifies project views
 * to display GFXR Trace bundles as a collapsible nodes.
 *
 * This provider collapse directories that represent GFXR trace bundles into a
 * `[GfxrNode]`, which hides internal bundle files.
 */
class GfxrTraceTreeStructureProvider : SelectableTreeStructureProvider, DumbAware {

  override fun getTopLevelElement(element: PsiElement?): PsiElement? {
    // When the flag is off, no element maps to a bundle, so selection keeps its default behaviour.
    if (element == null || FeatureFlags.customProjectViewEnabled.get().not()) return null
    val dir = when (element) {
      is PsiFile -> element.parent
      is PsiDirectory -> element
      else -> element.containingFile?.parent
    }
    // Only bundle directories are returned. Elements in ordinary directories give null.
    return if (dir != null && GfxrBundleUtils.isGfxrTraceBundle(dir)) {
      dir
    } else {
      null
    }
  }

  override fun modify(
    parent: AbstractTreeNode<*>,
    children: Collection<AbstractTreeNode<*>>,
    settings: ViewSettings?
  ): Collection<AbstractTreeNode<*>> {
    // Children come back unchanged unless the flag is on and the settings are
    // SherlockViewSettings, so other views are not affected.
    if (children.isEmpty() || !isSherlockViewActive(settings)) return children
    // The map keeps order and count: each bundle directory node is replaced one for one.
    return children.map { node -> transformNodeIfNeeded(node, settings) }
  }

  /**
   * Transforms a tree node into a `[GfxrNode]` if it represents a GFXR trace bundle.
   *
   * @param node The tree component.
   * @param settings The view settings.
   * @return The modified node or the original if no modification is needed.
   */
  private fun transformNodeIfNeeded(node: AbstractTreeNode<*>, settings: ViewSettings?): AbstractTreeNode<*> {
    // Only directory nodes can be bundles. File and other nodes pass through unchanged.
    if (node !is PsiDirectoryNode) return node
    val dir = node.value ?: return node
    return if (GfxrBundleUtils.isGfxrTraceBundle(dir)) {
      GfxrNode(node.project, dir, settings)
    } else {
      node
    }
  }

  /**
   * Checks if Sherlock's custom project view is active.
   *
   * @param settings The view settings.
   * @return `true` if the custom project view is enabled and the settings are [SherlockViewSettings].
   */
  private fun isSherlockViewActive(settings: ViewSettings?): Boolean {
    if (FeatureFlags.customProjectViewEnabled.get().not()) return false
    return settings is SherlockViewSettings
  }
}
