package com.google.sherlock.workflow.capture.recording.ui

import com.android.tools.profiler.tasks.frame.FrameProfilerCaptureOptions
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.RecordingManagerService
import com.intellij.openapi.project.Project
import com.intellij.util.getApplication

/** [RecordingInProgressDialog] used for GFXR recordings. */
class FrameProfilerRecordingDialog(
  project: Project,
  device: Device,
  captureOptions: FrameProfilerCaptureOptions,
) : RecordingInProgressDialog(
  project = project,
  { getApplication().getService(RecordingManagerService::class.java).getGfxrRecordingManager(device, captureOptions) },
  captureOptions.startTrigger,
  captureOptions.endTrigger
)
