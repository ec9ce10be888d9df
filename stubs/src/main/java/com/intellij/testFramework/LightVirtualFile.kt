// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a file held in memory.
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/** A file named [name] whose text is [content]; it is not on disk. */
class LightVirtualFile(name: String, private val content: CharSequence) : VirtualFile(File(name)) {
  constructor(name: String) : this(name, "")

  /**
   * Unlike the platform's light file, parent and isValid are not overridden, so they look in the
   * working directory.
   */
  private val fileName = name

  override val name: String
    get() = fileName

  override val path: String
    get() = "/$fileName"

  override val isDirectory: Boolean
    get() = false

  override fun exists() = true

  override var isWritable: Boolean = true

  override fun contentsToByteArray(): ByteArray = content.toString().toByteArray()

  // Two light files are the same file only when they are the same object, as in the platform.
  override fun equals(other: Any?) = this === other

  override fun hashCode() = System.identityHashCode(this)
}
