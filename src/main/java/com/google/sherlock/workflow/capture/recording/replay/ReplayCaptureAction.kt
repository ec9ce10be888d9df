/*
 * Replays a GFXR capture file chosen in the IDE on the device recorded in its metadata.
 * actionPerformed shows ReplayCaptureDialog, resolves the selected .gfxr file and its deviceId,
 * then starts a coroutine that replays either every simple replay kind or the one chosen option
 * through DefaultReplayUtils. update shows the action only when the feature flag is set.
 */
package com.google.sherlock.workflow.capture.recording.replay

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.google.sherlock.frame.GfxrCaptureInfo
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.Logger
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/** Replay file with different personalities. */
class ReplayCaptureAction : AnAction() {
  private val logger = Logger.getInstance(ReplayCaptureAction::class.java)

  /**
   * Replays run here on the Default dispatcher, not on the thread that invoked the action.
   */
  private val scope = CoroutineScope(Dispatchers.Default + Job())

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val dialog = ReplayCaptureDialog(project)
    if (!dialog.showAndGet()) return

    val selectedCapture = getSelectedCapture(e) ?: return
    // This throw and the deviceId check below happen before the coroutine starts, so the try/catch
    // inside it does not handle them.
    if (!selectedCapture.exists()) throw FileNotFoundException(selectedCapture.name)

    // A blank deviceId such as "" or "  " becomes null, so the elvis throws ReplayException.
    val deviceId =
        GfxrCaptureInfo(selectedCapture).metadata.deviceId.ifBlank { null }
            ?: throw ReplayException("Capture metadata is missing deviceId")

    scope.async {
      try {
        val device = DefaultReplayUtils.getDevice(deviceId, scope)
        if (dialog.replayAllClicked) {
          logger.info("Selected option: Replay All")
          // Kinds are replayed in list order, one replayCapture call at a time.
          GfxrReplayKind.simpleReplays.forEach {
            DefaultReplayUtils.replayCapture(device, selectedCapture.toPath(), it)
          }
        } else {
          val selectedOption = dialog.selectedOption
          logger.info("Selected option: ${selectedOption.shortName}")
          DefaultReplayUtils.replayCapture(
            device,
            selectedCapture.toPath(),
            selectedOption
          )
        }
      } catch (e: Exception) {
        // Failures are only logged, so they never reach the caller of actionPerformed.
        logger.warn("Replay failed", e)
      }
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    super.update(e)

    val isVisible = FeatureFlags.debugGfxrReplayFileEntryEnabled.get()
    e.presentation.isVisible = isVisible
    // Enabling also needs an open project and a selected capture file.
    e.presentation.isEnabled =
      isVisible && e.project != null && getSelectedCapture(e) != null
  }

  private fun getSelectedCapture(e: AnActionEvent): File? {
    val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null
    // The extension match is exact and case-sensitive, so trace.GFXR is not offered.
    if (file.exists() && file.extension == "gfxr") {
      return File(file.path)
    }

    return null
  }
}
