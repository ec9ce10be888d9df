package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.register.Device
import com.google.sherlock.utils.GFXR_APK_INFO
import com.google.sherlock.utils.SHERLOCK_APK_INFO
import com.google.sherlock.workflow.capture.recording.addToGlobalSetting

/**
 * Interface for global replay tasks.
 *
 * A replay task proposes ways to setup the device for replay.
 */
interface ReplayTask {
  val name: String

  open suspend fun setupDevice(device: Device) {}

  /**
   * Default does nothing; tasks that change device state in setupDevice override this to restore
   * it.
   */
  open suspend fun onApplicationOver(device: Device) {}

  // Used to make sure the device print the name in a user
  // friendly way
  override fun toString(): String

  /**
   * Sets up the device to enable the validation layer.
   *
   * Validation layer is used to be notified about the incorrect usage patterns.
   */
  class ValidationLayer : ReplayTask {
    override val name = "ValidationLayer"

    override suspend fun setupDevice(device: Device) {
      // Enable the validation layer
      device.addToGlobalSetting("gpu_debug_layers", "VK_LAYER_KHRONOS_validation")
      // Unlike the other layer tasks, this one targets the GFXR package.
      device.addToGlobalSetting("gpu_debug_layer_app", GFXR_APK_INFO.packageName)
    }

    override fun toString(): String {
      return name
    }
  }

  /** Sets up the device to enable the debug marker layer. */
  class DebugMarkerLayer : ReplayTask {
    override val name = "DebugMarkerLayer"

    override suspend fun setupDevice(device: Device) {
      // Enable the debug marker layer
      device.addToGlobalSetting("gpu_debug_layers", "VK_LAYER_GOOGLE_DebugMarker")
      device.addToGlobalSetting("gpu_debug_layer_app", SHERLOCK_APK_INFO.packageName)
    }

    override fun toString(): String {
      return name
    }
  }

  /**
   * Sets up the device to enable the RenderDoc layer.
   *
   * RenderDoc layer will be used to generate .rdc files, usable afterwards by renderDoc.
   */
  class RenderDocLayer : ReplayTask {
    companion object {
      /**
       * Path pattern passed to listPackageFiles together with the package name; the trailing
       * wildcard matches every numbered capture file.
       */
      const val CAPTURE_FILE_PATTERN = "files/gfxrecon_renderdoc_capture*.rdc"
    }

    override val name = "RenderDocLayer"

    override suspend fun setupDevice(device: Device) {
      // Enable the RenderDoc layer
      // Cleanup the target location first to remove previous capture
      val userId = device.connection().getCurrentUser()
      val filesToDelete =
        device.connection().listPackageFiles(
          GFXR_APK_INFO.packageName,
          CAPTURE_FILE_PATTERN,
          userId,
        )
      // Clearing earlier .rdc files first keeps files matching the pattern limited to those
      // produced by this replay.
      filesToDelete.forEach {
        device.connection().deletePackageFile(GFXR_APK_INFO.packageName, it, userId)
      }
      // Change vulkan debug layer settings
      device.addToGlobalSetting("gpu_debug_layers", "VK_LAYER_RENDERDOC_Capture")
      device.addToGlobalSetting("gpu_debug_layer_app", SHERLOCK_APK_INFO.packageName)
    }

    override fun toString(): String {
      return name
    }
  }

  /** Enable the fixed performance mode on the device. */
  class FixedPerformanceMode : ReplayTask {
    override val name = "FixedPerformanceMode"

    override suspend fun setupDevice(device: Device) {
      device.connection().setFixedPerformanceMode(true)
    }

    /**
     * Reverts the fixed performance mode that setupDevice turned on.
     */
    override suspend fun onApplicationOver(device: Device) {
      device.connection().setFixedPerformanceMode(false)
    }

    override fun toString(): String {
      return name
    }
  }
}
