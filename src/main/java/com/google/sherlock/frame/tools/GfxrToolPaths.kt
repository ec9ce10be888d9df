/*
 * Finds the gfxreconstruct convert and extract executables and the gfxr-to-sqlite3 converter,
 * using the prebuilts path in the source tree when running from sources and the plugins directory
 * otherwise. Each tool is a lazy File, so its path is built and checked only on first access,
 * which throws FileNotFoundException if the file is absent.
 */
package com.google.sherlock.frame.tools

import com.android.tools.sherlock.common.system.utils.SherlockPathManager
import java.io.File
import java.io.FileNotFoundException
import java.nio.file.Path

/** Provides utility methods to resolve paths to gfxreconstruct tools. */
internal class GfxrToolPaths() {
  val convertToJson = lazy {
    getGfxrTool("convert").toFile().also { assertFileExists(it) }
  }

  val convertToSql = lazy {
    getSqlConverter().toFile().also { assertFileExists(it) }
  }

  val extract = lazy {
    getGfxrTool("extract").toFile().also { assertFileExists(it) }
  }

  /**
   * Only the source prebuilts path has an OS directory; the plugin layout puts the converter
   * straight under bin/gfxr-to-sqlite3.
   */
  private fun getSqlConverter(): Path {
    val osDir = SherlockPathManager.getOsDirName()
    val exe = SherlockPathManager.getOsExeExtension()
    return if (SherlockPathManager.isRunningFromSources()) {
      resolveSourcePath(
        "prebuilts/tools/sherlock/gfxr-to-sqlite3/$osDir/gfxr-to-sqlite3$exe"
      )
    } else {
      resolvePluginPath(
        "android-performance-analyzer/bin/gfxr-to-sqlite3/gfxr-to-sqlite3$exe"
      )
    }
  }

  /**
   * For toolName "convert" outside sources this gives
   * android-performance-analyzer/bin/gfxreconstruct/tools/convert/gfxrecon-convert plus the OS
   * executable extension, under the plugins path.
   */
  private fun getGfxrTool(toolName: String): Path {
    val osDir = SherlockPathManager.getOsDirName()
    val exe = SherlockPathManager.getOsExeExtension()
    return if (SherlockPathManager.isRunningFromSources()) {
      resolveSourcePath(
        "prebuilts/tools/sherlock/gfxreconstruct/$osDir/tools/$toolName/gfxrecon-$toolName$exe"
      )
    } else {
      resolvePluginPath(
        "android-performance-analyzer/bin/gfxreconstruct/tools/$toolName/gfxrecon-$toolName$exe"
      )
    }
  }

  private fun resolveSourcePath(path: String): Path {
    // Checked only when JVM assertions are enabled; callers reach this only in the sources branch.
    assert(SherlockPathManager.isRunningFromSources())
    return SherlockPathManager.resolvePathFromSourcesRoot(path)
  }

  private fun resolvePluginPath(path: String): Path {
    assert(!SherlockPathManager.isRunningFromSources())
    return Path.of(SherlockPathManager.getPluginsPath(), path)
  }

  private fun assertFileExists(file: File) {
    if (!file.exists()) throw FileNotFoundException(file.path)
  }
}
