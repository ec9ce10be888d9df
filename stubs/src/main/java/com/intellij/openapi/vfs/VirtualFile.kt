// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a file on disk.
package com.intellij.openapi.vfs

import java.io.File

open class VirtualFile(private val file: File) {
  open val name: String
    get() = file.name

  open val path: String
    get() = file.path

  open val extension: String?
    get() = file.extension.ifEmpty { null }

  open val isDirectory: Boolean
    get() = file.isDirectory

  override fun equals(other: Any?) = other is VirtualFile && other.path == path

  override fun hashCode() = path.hashCode()

  override fun toString() = path
}

object LocalFileSystem {
  @JvmStatic fun getInstance() = this

  fun findFileByIoFile(file: File): VirtualFile? = if (file.exists()) VirtualFile(file.absoluteFile) else null
}
