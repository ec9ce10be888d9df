// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: how an element is
// renamed. The host's Rename... asks the first registered `renamePsiElementProcessor` that can
// process the element, else the default one, which renames the element alone.
package com.intellij.refactoring.rename

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

abstract class RenamePsiElementProcessor {
  abstract fun canProcessElement(element: PsiElement): Boolean

  /** Adds to [allRenames] (element to new name, holding [element] to [newName]) what is renamed with it. */
  open fun prepareRenaming(element: PsiElement, newName: String, allRenames: MutableMap<PsiElement, String>) {}

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<RenamePsiElementProcessor>("com.intellij.renamePsiElementProcessor")

    @JvmField
    val DEFAULT: RenamePsiElementProcessor =
      object : RenamePsiElementProcessor() {
        override fun canProcessElement(element: PsiElement) = true
      }

    @JvmStatic fun forElement(element: PsiElement): RenamePsiElementProcessor = EP_NAME.extensionList.firstOrNull { it.canProcessElement(element) } ?: DEFAULT
  }
}
