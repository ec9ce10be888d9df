/*
 * Runs the command handling of AndroidProfilerCliStarter in-process. run prepends the program name
 * profiler-cli and returns the result, which carries an exit code and a message. The application
 * is installed once for the whole class with the plugin's application services. In every case
 * here, exit code 0 means success and 1 means failure.
 */
package com.google.sherlock.cli

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Test
import perfetto.traceprocessor.TraceProcessor

/** Runs the starter's commands against the two stand-in devices of `src/test/resources/devices.json`. */
class AndroidProfilerCliStarterTest {
  companion object {
    @BeforeClass
    @JvmStatic
    fun startApplication() {
      ApplicationManager.setApplication(Application(PluginXml.load().services("applicationService")))
    }
  }

  /**
   * vararg lets a test pass no command at all; runBlocking waits for the suspend call.
   */
  private fun run(vararg command: String) = runBlocking {
    AndroidProfilerCliStarter().processExternalCommandLine(listOf("profiler-cli", *command), null)
  }

  @Test
  fun helpPrintsUsageAndUnknownOrMissingCommandsFail() {
    val help = run("help")
    assertEquals(0, help.exitCode)
    assertContains(help.message!!, "Usage: profiler-cli <command> [options]")
    // An unknown command and an empty command line both fail with exit code 1.
    assertEquals(1, run("frobnicate").exitCode)
    assertEquals(1, run().exitCode)
  }

  @Test
  fun listDevicesShowsEachDeviceWithModelAndStatus() {
    val output = run("list-devices").message!!
    assertContains(output, "Connected devices:")
    assertContains(output, "- emulator-5554 (Pixel 7) [ONLINE]")
    assertContains(output, "- R5CT1234ABC (SM-S911B)")
  }

  @Test
  fun listPackagesShowsDebuggablePackagesUnlessTheBuildIsDebuggable() {
    // The short -d and long --device options both take the serial.
    val user = run("list-packages", "-d", "emulator-5554")
    assertEquals(0, user.exitCode)
    assertContains(user.message!!, "com.example.game")
    // On this device only debuggable packages are listed, so com.example.mail is expected to be
    // absent.
    assertFalse("com.example.mail" in user.message!!)
    assertContains(run("list-packages", "--device", "R5CT1234ABC").message!!, "com.example.tool")
  }

  @Test
  fun listPackagesWithoutSerialFailsListingTheDevices() {
    // With more than one device and no serial, the command fails and prints the devices to choose
    // from.
    val result = run("list-packages")
    assertEquals(1, result.exitCode)
    assertContains(result.message!!, "Multiple devices found")
    assertContains(result.message!!, "- R5CT1234ABC (SM-S911B)")
  }

  @Test
  fun recordWritesATraceOfTheGivenDurationToTheOutputPath() {
    val out = kotlin.io.path.createTempDirectory("record").toFile().resolve("out.trace")
    val result = run("record", "-d", "emulator-5554", "-p", "com.example.game", "-n", "1", "-o", out.path)
    assertEquals(0, result.exitCode, result.message)
    assertContains(result.message!!, "Trace saved to: ${out.path}")
    TraceProcessor.open(out).use { trace ->
      val bounds = trace.query("SELECT name, int_value FROM metadata WHERE name LIKE 'trace_bounds_%'").rows.associate { it[0] to it[1] as Long }
      // Converts the nanosecond span to milliseconds. For example, 1_200_000_000 ns between the
      // bounds gives 1200 ms, inside the accepted 1000..1500 for a one-second recording.
      val durationMs = (bounds.getValue("trace_bounds_end_ns") - bounds.getValue("trace_bounds_start_ns")) / 1_000_000
      assertTrue(durationMs in 1000..1500, "recorded for $durationMs ms")
    }
    // record fails when it is given only a device, with no package or output.
    assertEquals(1, run("record", "-d", "emulator-5554").exitCode)
  }
}
