package com.google.sherlock.cli

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Test

/** Runs the starter's commands against the two stand-in devices of `src/test/resources/devices.json`. */
class AndroidProfilerCliStarterTest {
  companion object {
    @BeforeClass
    @JvmStatic
    fun startApplication() {
      ApplicationManager.setApplication(Application(PluginXml.load().services("applicationService")))
    }
  }

  private fun run(vararg command: String) = runBlocking {
    AndroidProfilerCliStarter().processExternalCommandLine(listOf("profiler-cli", *command), null)
  }

  @Test
  fun helpPrintsUsageAndUnknownOrMissingCommandsFail() {
    val help = run("help")
    assertEquals(0, help.exitCode)
    assertContains(help.message!!, "Usage: profiler-cli <command> [options]")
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
    val user = run("list-packages", "-d", "emulator-5554")
    assertEquals(0, user.exitCode)
    assertContains(user.message!!, "com.example.game")
    assertFalse("com.example.mail" in user.message!!)
    assertContains(run("list-packages", "--device", "R5CT1234ABC").message!!, "com.example.tool")
  }

  @Test
  fun listPackagesWithoutSerialFailsListingTheDevices() {
    val result = run("list-packages")
    assertEquals(1, result.exitCode)
    assertContains(result.message!!, "Multiple devices found")
    assertContains(result.message!!, "- R5CT1234ABC (SM-S911B)")
  }
}
