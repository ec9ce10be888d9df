// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the system clipboard.
package com.intellij.openapi.ide

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable

class CopyPasteManager private constructor() {
  fun setContents(content: Transferable) {
    // Only sets the system clipboard, where the platform also adds the content to its clipboard
    // history.
    Toolkit.getDefaultToolkit().systemClipboard.setContents(content, null)
  }

  companion object {
    private val instance = CopyPasteManager()

    @JvmStatic fun getInstance(): CopyPasteManager = instance

    @JvmStatic
    fun copyTextToClipboard(text: String) {
      instance.setContents(StringSelection(text))
    }
  }
}
