// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the PSI of files and
// directories (no parsing: a file's PSI is the file).
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface PsiElement {
  val project: Project

  val manager: PsiManager

  val parent: PsiElement?

  /** The file the element is in: a file is its own; a directory has none. */
  val containingFile: PsiFile?

  val isValid: Boolean
}

/** A file or directory; equal to another for the same [virtualFile]. */
abstract class PsiFileSystemItem(final override val manager: PsiManager, val virtualFile: VirtualFile) : PsiElement {
  val name: String
    get() = virtualFile.name

  override val project: Project
    get() = manager.project

  override val parent: PsiDirectory?
    get() = virtualFile.parent?.let { manager.findDirectory(it) }

  override val isValid: Boolean
    get() = virtualFile.isValid

  override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as PsiFileSystemItem).virtualFile == virtualFile

  override fun hashCode() = virtualFile.hashCode()

  override fun toString() = "${javaClass.simpleName}:${virtualFile.path}"
}

open class PsiDirectory(manager: PsiManager, virtualFile: VirtualFile) : PsiFileSystemItem(manager, virtualFile) {
  override val containingFile: PsiFile?
    get() = null
}

open class PsiFile(manager: PsiManager, virtualFile: VirtualFile) : PsiFileSystemItem(manager, virtualFile) {
  override val containingFile: PsiFile
    get() = this
}

class PsiManager private constructor(val project: Project) {
  /**
   * This makes a new PsiFile on each call, equal to others by class and file, while the platform
   * returns one cached object.
   */
  fun findFile(file: VirtualFile): PsiFile? = if (file.exists() && !file.isDirectory) PsiFile(this, file) else null

  fun findDirectory(file: VirtualFile): PsiDirectory? = if (file.isDirectory) PsiDirectory(this, file) else null

  companion object {
    /**
     * This makes a new manager on each call, while the platform has one per project.
     */
    @JvmStatic fun getInstance(project: Project): PsiManager = PsiManager(project)
  }
}
