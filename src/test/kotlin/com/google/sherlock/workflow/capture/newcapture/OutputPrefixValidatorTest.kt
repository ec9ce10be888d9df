/*
 * Checks the output prefix validator against a new project. A plain name passes. A blank name, an
 * unknown placeholder and a name with a leading dot each fail with their own message, and so does
 * a name already used in the project's trace directory.
 */
package com.google.sherlock.workflow.capture.newcapture

import com.google.sherlock.utils.VfsUtils
import com.google.sherlock.workflow.StandInDeviceFixture
import com.google.sherlock.workflow.capture.newcapture.OutputPrefixValidator.ValidationResult
import java.io.File
import kotlin.test.assertEquals
import org.junit.Test

class OutputPrefixValidatorTest {
  private val project = StandInDeviceFixture.project()
  private val validator = OutputPrefixValidator(project)

  /**
   * Null when validation succeeds, otherwise the message of the failure.
   */
  private fun message(prefix: String) = (validator.validate(prefix) as? ValidationResult.Failure)?.errorMessage

  @Test
  fun aNameMustBeANewPlainFileNameInTheTraceDirectory() {
    assertEquals(ValidationResult.Success, validator.validate("com_example_game-20240101_120000"))
    assertEquals("Must not be empty", message(" "))
    assertEquals("Unknown placeholder \${package}", message("\${package}-x"))
    assertEquals("Must not start or end with a dot or a space", message(".hidden"))
    // A trace file named taken.perfetto-trace makes the bare prefix taken clash, so the check
    // ignores the file's extension.
    File(VfsUtils.defaultTraceDir(project).path, "taken.perfetto-trace").writeText("")
    assertEquals("A recording named taken exists already", message("taken"))
  }
}
