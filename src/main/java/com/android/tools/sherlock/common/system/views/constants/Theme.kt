/*
 * Holds the program's icons as an enum whose entries each build a Jewel PathIconKey resolved
 * against Theme's class.
 */
package com.android.tools.sherlock.common.system.views.constants

import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.icon.PathIconKey

/** The program's own look: its icons (plain placeholder shapes under `icons/sherlock/`). */
object Theme {
  enum class Icon(path: String) {
    /** System traces: CPU, kernel and OS activity. */
    KERNEL("icons/sherlock/kernel.png"),

    /** Frame captures. */
    FRAME("icons/sherlock/frame.png");

    /**
     * Paths are class path resources; ThemeIconLoaderService reads them at startup.
     */
    val iconKey: IconKey = PathIconKey(path, Theme::class.java)
  }
}
