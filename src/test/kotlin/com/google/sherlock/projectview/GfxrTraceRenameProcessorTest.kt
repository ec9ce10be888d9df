/*
 * Builds a temporary directory with a cube folder holding a capture and a metadata file, and a
 * plain folder holding a lone capture. It then starts an application from the plugin descriptor,
 * so RenamePsiElementProcessor can find the processor registered there. Each test asks for the
 * processor of a PSI element and lets it add further renames to a map that starts with the
 * requested one. The tests check that the bundle folder and its capture are renamed together,
 * whichever of the two the rename starts from, and that the processor takes neither the lone
 * capture nor its folder.
 */
package com.google.sherlock.projectview

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import java.io.File
import java.nio.file.Files
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import org.junit.After
import org.junit.Before
import org.junit.Test

/** Renaming a bundle (the host's Rename... asks the registered processor what else to rename). */
class GfxrTraceRenameProcessorTest {
  /**
   * JUnit makes a new instance for each test, so every test gets its own directory, and delete()
   * removes it afterwards.
   */
  private val base = Files.createTempDirectory("apa-rename").toFile()
  private lateinit var psi: PsiManager

  @Before
  fun makeBundle() {
    File(base, "cube").mkdirs()
    File(base, "cube/Cube.gfxr").writeText("capture")
    File(base, "cube/metadata.json").writeText("{}")
    File(base, "plain").mkdirs()
    File(base, "plain/x.gfxr").writeText("capture")
    val plugin = PluginXml.load()
    ApplicationManager.setApplication(Application(plugin.services("applicationService"), plugin))
    psi = PsiManager.getInstance(Project(base.path, emptyMap()))
  }

  @After
  fun delete() {
    base.deleteRecursively()
  }

  private val bundle get() = psi.findDirectory(VirtualFile(File(base, "cube")))!!
  private val capture get() = psi.findFile(VirtualFile(File(base, "cube/Cube.gfxr")))!!

  private fun renames(element: PsiElement, newName: String): Map<PsiElement, String> {
    val processor = RenamePsiElementProcessor.forElement(element)
    // prepareRenaming adds its extra renames to the map it is given, so the result holds the
    // requested rename plus whatever the processor adds.
    return linkedMapOf(element to newName).also { processor.prepareRenaming(element, newName, it) }
  }

  @Test
  fun renamingTheBundleRenamesItsCaptureToo() {
    assertIs<GfxrTraceRenameProcessor>(RenamePsiElementProcessor.forElement(bundle))
    assertEquals(mapOf<PsiElement, String>(bundle to "frame", capture to "frame.gfxr"), renames(bundle, "frame"))
  }

  @Test
  fun newNameLosesItsExtensionAndTheCaptureLeadsToo() {
    // Starting from the capture with frame.GFXR, the extension is dropped regardless of case: the
    // capture becomes frame.gfxr and the bundle becomes frame.
    assertEquals(mapOf<PsiElement, String>(capture to "frame.gfxr", bundle to "frame"), renames(capture, "frame.GFXR"))
    // A new name that is only the extension adds no entry for the capture, so the map keeps just
    // the bundle under the name as given.
    assertEquals(mapOf<PsiElement, String>(bundle to ".gfxr"), renames(bundle, ".gfxr"))
    val plainCapture = psi.findFile(VirtualFile(File(base, "plain/x.gfxr")))!!
    // Unlike cube, the plain folder has no metadata.json, and the processor accepts neither that
    // folder nor its capture.
    assertFalse(GfxrTraceRenameProcessor().canProcessElement(plainCapture))
    assertFalse(GfxrTraceRenameProcessor().canProcessElement(plainCapture.parent!!))
  }
}
