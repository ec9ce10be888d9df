// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: what a file chooser offers.
package com.intellij.openapi.fileChooser

class FileChooserDescriptor(val chooseFiles: Boolean, val chooseFolders: Boolean) {
  var title: String = ""
    private set

  var description: String = ""
    private set

  fun withTitle(title: String): FileChooserDescriptor = apply { this.title = title }

  fun withDescription(description: String): FileChooserDescriptor = apply { this.description = description }
}

object FileChooserDescriptorFactory {
  @JvmStatic fun createSingleFolderDescriptor(): FileChooserDescriptor = FileChooserDescriptor(chooseFiles = false, chooseFolders = true)
}
