package com.google.sherlock.projectview

import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.rename.RenamePsiElementProcessor

/**
 * A processor for renaming elements in GFXR trace bundles.
 *
 * The main goal of this processor is to hanlde renaming of GFXR
 * trace bundles and to make sure the parts of the bundle (dir, trace)
 * keep the same name.
 */
class GfxrTraceRenameProcessor : RenamePsiElementProcessor() {

  /**
   * @return `true` if the [PsiElement] that will be renamed is either a trace bundle directory or
   * the GFXR trace file of a bundle, `false` otherwise.
   */
  override fun canProcessElement(element: PsiElement): Boolean {
    val dir = when (element) {
      is PsiDirectory -> element
      is PsiFile ->
        if (element.name.endsWith(".gfxr", ignoreCase = true))
          // A .gfxr file qualifies only through its parent directory. A file with no parent gives
          // null and is rejected.
          element.parent else null
      else -> null
    } ?: return false
    return GfxrBundleUtils.isGfxrTraceBundle(dir)
  }

  /**
   * Overrides the default renaming method. This will rename the directory and the GFXR trace file.
   */
  override fun prepareRenaming(
    element: PsiElement,
    newName: String,
    allRenames: MutableMap<PsiElement, String>,
  ) {
    val dir = when (element) {
      is PsiDirectory -> element
      is PsiFile -> element.parent
      else -> null
    } ?: return
    // The bundle is checked again because any PsiFile reaches this point, whatever its extension.
    if (!GfxrBundleUtils.isGfxrTraceBundle(dir)) return
    val newBaseName =
      if (newName.endsWith(".gfxr", ignoreCase = true))
        // "new.gfxr" becomes "new". The 5 is the length of ".gfxr", which is matched without
        // regard to case.
        newName.dropLast(5) else newName
    // A name of "" or ".gfxr" would leave nothing to rename, so the map is left untouched.
    if (newBaseName.isEmpty()) return
    allRenames.remove(dir)
    allRenames[dir] = newBaseName
    val gfxrFile = GfxrBundleUtils.findGfxrPsiFile(dir)
    if (gfxrFile != null) {
      allRenames.remove(gfxrFile)
      // The trace always gets a lowercase ".gfxr", so "Old.GFXR" becomes "New.gfxr".
      allRenames[gfxrFile] = "$newBaseName.gfxr"
    }
  }
}
