// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.fileTypes

import javax.swing.Icon

/** A `fileType` extension: the name, description, extension and icon of a kind of file. */
interface FileType {
  fun getName(): String

  fun getDescription(): String

  fun getDefaultExtension(): String

  fun getIcon(): Icon?

  fun getDisplayName(): String = getName()

  fun isBinary(): Boolean = false

  fun isReadOnly(): Boolean = false
}
