/*
 * Locates the bundled analyzer APK, the GFXReconstruct replay APK and its warmup.spv file,
 * choosing each path through getPath from the sources root or the plugins directory. Each value is
 * lazy, so the path is resolved, and the ApkInfo built, only on first access.
 */
package com.google.sherlock.utils

import com.android.tools.profiler.tasks.frame.GfxrApk
import com.android.tools.profiler.utils.ApaApk
import com.android.tools.profiler.utils.ApkInfo
import com.android.tools.sherlock.common.system.utils.SherlockPathManager
import java.nio.file.Path

val SHERLOCK_APK_INFO: ApkInfo by lazy {
  ApaApk.apkInfo(
      getPath(
        "prebuilts/tools/sherlock/sherlock-apk/android-performance-analyzer.apk",
        "android-performance-analyzer/bin/android-performance-analyzer.apk",
      )
  )
}

val GFXR_APK_INFO: ApkInfo by lazy {
  GfxrApk.apkInfo(
    getPath(
      "prebuilts/tools/sherlock/gfxreconstruct/replay-debug.apk",
      "android-performance-analyzer/bin/gfxreconstruct/replay-debug.apk",
    )
  )
}

/**
 * Unlike the two values above, this stays a plain Path and is not wrapped in an ApkInfo.
 */
val GFXR_WARMUP_SPV_PATH by lazy {
  getPath(
    "prebuilts/tools/sherlock/gfxreconstruct/warmup.spv",
    "android-performance-analyzer/bin/gfxreconstruct/warmup.spv",
  )
}

/** Resolves a bundled file from the sources root when running from sources, else from the plugins directory. */
private fun getPath(pathFromSourcesRoot: String, pathFromPluginsRoot: String) =
  if (SherlockPathManager.isRunningFromSources()) {
    SherlockPathManager.resolvePathFromSourcesRoot(pathFromSourcesRoot)
  } else {
    // Relative to the plugins directory, for example
    // <plugins>/android-performance-analyzer/bin/gfxreconstruct/warmup.spv for the warmup file.
    Path.of(SherlockPathManager.getPluginsPath(), pathFromPluginsRoot)
  }
