// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the IDE's Swing icons
// the code uses. The art is not served: each is the plain placeholder PNG of the same path under
// jewel-icons/ (shared with the Jewel stand-in's AllIconsKeys).
package com.intellij.icons

import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
  object FileTypes {
    @JvmField val Any_type: Icon = load("fileTypes/anyType.png")
  }

  /**
   * Icons load eagerly here as plain ImageIcons, whereas IntelliJ's load lazily.
   */
  private fun load(path: String): Icon =
    AllIcons::class.java.classLoader.getResource("jewel-icons/$path")?.let { ImageIcon(it) } ?: ImageIcon()
}
