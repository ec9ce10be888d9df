/*
 * Builds the wrapper model for a GFXR capture file: the companion factory starts loading frame
 * data on the given scope and returns at once, passing the still-pending frame info to the
 * GfxrCaptureExplorerModel that the wrapper holds. The loading coroutine completes that deferred
 * with the loaded data or the thrown exception, then logs a trace-loaded analytics event with the
 * file size and load status.
 */
package com.google.sherlock.frame.captureexplorer

import androidx.compose.runtime.internal.StabilityInferred
import com.android.tools.sherlock.common.analytics.SherlockAnalytics
import com.android.tools.sherlock.common.analytics.log
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.data.FrameDebugger.FrameInfo
import com.google.wireless.android.sdk.stats.SherlockEvent
import com.google.wireless.android.sdk.stats.SherlockEvent.GfxrTraceLoadedMetadata
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class GfxrCaptureExplorerWrapperModel(
  val project: Project,
  scope: CoroutineScope,
  captureInfo: GfxrCaptureInfo,
  frameInfo: Deferred<FrameInfo>,
  val fileEditor: FileEditor,
) {
  val captureExplorerModel =
    GfxrCaptureExplorerModel(project, scope, captureInfo, frameInfo, fileEditor)

  companion object {
    fun create(
      project: Project,
      captureFile: File,
      scope: CoroutineScope,
      fileEditor: FileEditor,
    ): GfxrCaptureExplorerWrapperModel {
      val captureInfo = GfxrCaptureInfo(captureFile)

      // Completed by the coroutine below, so code awaiting it gets either the loaded frame data or
      // the load exception.
      val frameInfo = CompletableDeferred<FrameInfo>()

      scope.launch {
        // The size is read before loading so it can be logged whether loading succeeds or fails.
        val traceSizeBytes = Files.size(captureFile.toPath())
        // Set in the try or catch branch before the finally block reads it for the analytics
        // event.
        lateinit var traceLoadStatus: GfxrTraceLoadedMetadata.TraceLoadStatus
        try {
          val frameInfoData = FrameDebugger.create(captureFile)
          frameInfo.complete(frameInfoData)
          traceLoadStatus = GfxrTraceLoadedMetadata.TraceLoadStatus.TRACE_LOAD_STATUS_SUCCESS
        } catch (e: Exception) {
          frameInfo.completeExceptionally(e)
          traceLoadStatus =
            GfxrTraceLoadedMetadata.TraceLoadStatus.TRACE_LOAD_STATUS_FAILURE_UNKNOWN
        } finally {
          SherlockAnalytics.sherlockEvent(SherlockEvent.Type.GFXR_TRACE_LOADED)
            .setGfxrTraceLoadedMetadata(
              GfxrTraceLoadedMetadata.newBuilder()
                .setTraceFileSizeBytes(traceSizeBytes)
                .setTraceLoadStatus(traceLoadStatus)
            )
            .log()
        }
      }

      // Returns without waiting for the load, so the frame info may still be pending.
      return GfxrCaptureExplorerWrapperModel(project, scope, captureInfo, frameInfo, fileEditor)
    }
  }
}
