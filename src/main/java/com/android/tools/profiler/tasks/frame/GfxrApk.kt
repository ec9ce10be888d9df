/*
 * Holds the replay app's package name and pairs it with a local APK path for installation.
 */
package com.android.tools.profiler.tasks.frame

import com.android.tools.profiler.utils.ApkInfo
import java.nio.file.Path

/** The GFXReconstruct replay app. */
object GfxrApk {
  const val PACKAGE_NAME = "com.lunarg.gfxreconstruct.replay"

  fun apkInfo(path: Path) = ApkInfo(PACKAGE_NAME, path)
}
