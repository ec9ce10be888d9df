// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a file on disk.
package com.intellij.openapi.vfs

import com.intellij.idea.MainWindow
import java.io.File
import javax.swing.SwingUtilities

open class VirtualFile(private val file: File) {
  open val name: String
    get() = file.name

  /**
   * On Windows this path has backslashes, while the platform's paths always use /.
   */
  open val path: String
    get() = file.path

  open val extension: String?
    get() = file.extension.ifEmpty { null }

  open val isDirectory: Boolean
    get() = file.isDirectory

  fun toNioPath(): java.nio.file.Path = file.toPath()

  /** The directory holding this file; null for a root. */
  open val parent: VirtualFile?
    get() = file.absoluteFile.parentFile?.let { VirtualFile(it) }

  /** Files are read from disk on each access; a refresh shows new files in the main window's project tree. */
  open fun refresh(asynchronous: Boolean, recursive: Boolean) = LocalFileSystem.refresh(asynchronous)

  open fun exists(): Boolean = file.exists()

  /** Whether the file is still on disk. */
  open val isValid: Boolean
    get() = file.exists()

  /** The files of this directory, by name; empty for a file. */
  open val children: Array<VirtualFile>
    get() = file.listFiles()?.sortedBy { it.name }?.map { VirtualFile(it) }?.toTypedArray() ?: emptyArray()

  open fun findChild(name: String): VirtualFile? = File(file, name).takeIf { it.exists() }?.let { VirtualFile(it) }

  /** Whether the file may be changed; setting it changes the file's permission. */
  open var isWritable: Boolean
    get() = file.canWrite()
    set(value) {
      // A failed change is ignored here, while the platform's setWritable throws an IOException.
      file.setWritable(value)
    }

  open fun contentsToByteArray(): ByteArray = file.readBytes()

  /**
   * Paths are compared as text here, so a relative file and an absolute one differ, while the
   * platform keeps one object per file.
   */
  override fun equals(other: Any?) = other is VirtualFile && other.path == path

  override fun hashCode() = path.hashCode()

  override fun toString() = path
}

object LocalFileSystem {
  @JvmStatic fun getInstance() = this

  fun findFileByIoFile(file: File): VirtualFile? = if (file.exists()) VirtualFile(file.absoluteFile) else null

  /** Files are read from disk on each access, so there is nothing to refresh first. */
  fun refreshAndFindFileByIoFile(file: File): VirtualFile? = findFileByIoFile(file)

  /** Re-reads the open project's files into the main window's project tree. */
  fun refresh(asynchronous: Boolean) {
    val window = MainWindow.getInstanceIfCreated() ?: return
    if (asynchronous || !SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater { window.refreshTree() } else window.refreshTree()
  }
}

object VfsUtilCore {
  /** Whether [ancestor] holds [file]; with [strict] false, a file is its own ancestor. */
  @JvmStatic
  fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean): Boolean {
    val root = ancestor.toNioPath().toAbsolutePath().normalize()
    val path = file.toNioPath().toAbsolutePath().normalize()
    return path.startsWith(root) && !(strict && path == root)
  }
}
