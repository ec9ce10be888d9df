// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.ide.ui.laf

/** An IDE theme: its name and author. */
interface UIThemeLookAndFeelInfo {
  val name: String
  val author: String?
}
