package com.google.sherlock.projectview

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

/** Util object to handle GFXR trace bundles. */
object GfxrBundleUtils {
  /**
   * Checks if a given directory is a valid GFXR Trace Bundle.
   *
   * @note Bundle is considered valid if it contains:
   * - A GFXR trace file.
   * - A metadata.json file.
   * - The directory name correlates with the trace file name.
   */
  fun isGfxrTraceBundle(dir: VirtualFile): Boolean {
    if (!dir.isValid || !dir.isDirectory) return false
    val gfxrFile = findGfxrFile(dir) ?: return false
    val hasMetadata = dir.findChild("metadata.json") != null
    // Example: directory "capture" matches "Capture.gfxr". Only the last extension is dropped, so
    // "a.b.gfxr" needs a directory named "a.b".
    val dirName = dir.name.equals(gfxrFile.name.substringBeforeLast('.'), ignoreCase = true)
    return hasMetadata && dirName
  }

  /**
   * Checks if a given [PsiDirectory] is a valid GFXR Trace bundle by resolving its
   * [VirtualFile].
   *
   * @see [isGfxrTraceBundle]
   */
  fun isGfxrTraceBundle(dir: PsiDirectory): Boolean = isGfxrTraceBundle(dir.virtualFile)

  /** Finds the GFXR trace file within a [VirtualFile] directory. */
  fun findGfxrFile(dir: VirtualFile): VirtualFile? {
    if (!dir.isValid || !dir.isDirectory) return null
    // Only the first matching child counts. With several .gfxr files, the child order decides
    // which one is used.
    return dir.children.firstOrNull { file ->
      !file.isDirectory && file.extension?.equals("gfxr", ignoreCase = true) == true
    }
  }

  /** Finds the GFXR trace [PsiFile] within a [PsiDirectory]. */
  fun findGfxrPsiFile(dir: PsiDirectory): PsiFile? {
    if (!dir.isValid) return null
    val virtualFile = findGfxrFile(dir.virtualFile) ?: return null
    return dir.manager.findFile(virtualFile)
  }
}
