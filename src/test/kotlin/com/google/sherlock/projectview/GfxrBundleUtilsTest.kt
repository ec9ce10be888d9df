/*
 * Checks which directories GfxrBundleUtils.isGfxrTraceBundle accepts, building each case under one
 * temporary base directory that is deleted after every test. A bundle needs a metadata.json and a
 * .gfxr file named after the directory, with both the name and the extension compared in any case.
 * A directory name with dots, such as a.b, still qualifies, and a plain file is never a bundle.
 */
package com.google.sherlock.projectview

import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Files
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Test

class GfxrBundleUtilsTest {
  private val base = Files.createTempDirectory("apa-bundles").toFile()

  @After
  fun delete() {
    base.deleteRecursively()
  }

  /**
   * Each listed file is written with content x so it exists. The directory is returned as a
   * VirtualFile.
   */
  private fun dir(name: String, vararg files: String): VirtualFile {
    val dir = File(base, name).apply { mkdirs() }
    files.forEach { File(dir, it).writeText("x") }
    return VirtualFile(dir)
  }

  @Test
  fun bundleNeedsACaptureNamedAfterItsDirectoryAndMetadata() {
    assertTrue(GfxrBundleUtils.isGfxrTraceBundle(dir("capture", "Capture.GFXR", "metadata.json")))
    assertTrue(GfxrBundleUtils.isGfxrTraceBundle(dir("a.b", "a.b.gfxr", "metadata.json")))
    assertFalse(GfxrBundleUtils.isGfxrTraceBundle(dir("nometa", "nometa.gfxr")))
    assertFalse(GfxrBundleUtils.isGfxrTraceBundle(dir("other", "cube.gfxr", "metadata.json")))
    assertFalse(GfxrBundleUtils.isGfxrTraceBundle(dir("nocapture", "metadata.json")))
    assertFalse(GfxrBundleUtils.isGfxrTraceBundle(VirtualFile(File(base, "capture/Capture.GFXR"))))
  }
}
