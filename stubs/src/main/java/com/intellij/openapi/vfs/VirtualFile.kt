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

  fun toNioPath(): java.nio.file.Path = file.toPath()

  open fun exists(): Boolean = file.exists()

  /** Whether the file may be changed; setting it changes the file's permission. */
  open var isWritable: Boolean
    get() = file.canWrite()
    set(value) {
      file.setWritable(value)
    }

  open fun contentsToByteArray(): ByteArray = file.readBytes()

  override fun equals(other: Any?) = other is VirtualFile && other.path == path

  override fun hashCode() = path.hashCode()

  override fun toString() = path
}

object LocalFileSystem {
  @JvmStatic fun getInstance() = this

  fun findFileByIoFile(file: File): VirtualFile? = if (file.exists()) VirtualFile(file.absoluteFile) else null

  /** Files are read from disk on each access, so there is nothing to refresh first. */
  fun refreshAndFindFileByIoFile(file: File): VirtualFile? = findFileByIoFile(file)
}
