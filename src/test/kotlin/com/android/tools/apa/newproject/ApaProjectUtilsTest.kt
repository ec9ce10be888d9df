/*
 * Checks ApaProjectUtils' validation messages: the name and path validators return null when the
 * input is accepted and a message otherwise.
 */
package com.android.tools.apa.newproject

import java.io.File
import java.nio.file.Files
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.Test

class ApaProjectUtilsTest {
  @Test
  fun nameAllowsLettersDigitsAndInnerSpacesOnly() {
    assertNull(ApaProjectUtils.validateProjectName("Frame Capture 2"))
    // Non-ASCII letters count as letters.
    assertNull(ApaProjectUtils.validateProjectName("Ãrvore"))
    // A blank name is reported as empty, not as whitespace at the ends.
    assertEquals("Project name is empty", ApaProjectUtils.validateProjectName("  "))
    assertEquals("Project name cannot contain leading or trailing whitespace", ApaProjectUtils.validateProjectName("App "))
    assertEquals("Project name cannot contain special characters", ApaProjectUtils.validateProjectName("a/b"))
    // The underscore counts as special, as the slash does.
    assertEquals("Project name cannot contain special characters", ApaProjectUtils.validateProjectName("my_app"))
  }

  @Test
  fun pathMustBeNewOrAnEmptyDirectory() {
    val dir = Files.createTempDirectory("apa-path").toFile()
    try {
      // A path that does not exist yet is accepted.
      assertNull(ApaProjectUtils.validateProjectPath(File(dir, "new").path))
      assertNull(ApaProjectUtils.validateProjectPath(dir.path))
      val file = File(dir, "x.gfxr").apply { writeText("x") }
      // Once the directory holds a file, it is refused by name.
      assertEquals("The directory ${dir.path} already exists and is not empty", ApaProjectUtils.validateProjectPath(dir.path))
      // A path to an existing plain file yields the access error, not the non-empty one.
      assertEquals("Error accessing path: ${file.path}", ApaProjectUtils.validateProjectPath(file.path))
      // A blank path is reported as empty.
      assertEquals("Directory path is empty", ApaProjectUtils.validateProjectPath(" "))
    } finally {
      dir.deleteRecursively()
    }
  }
}
