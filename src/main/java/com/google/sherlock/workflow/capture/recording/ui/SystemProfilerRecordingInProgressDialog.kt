package com.google.sherlock.workflow.capture.recording.ui

import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.RecordingManagerService
import com.intellij.openapi.project.Project
import com.intellij.util.getApplication

/** [RecordingInProgressDialog] used for Perfetto recordings. */
class SystemProfilerRecordingInProgressDialog(
  project: Project,
  private val device: Device,
  private val captureOptions: SystemProfilerCaptureOptions,
) : RecordingInProgressDialog(
  project = project,
  { getApplication().getService(RecordingManagerService::class.java).getPerfettoRecordingManager(device, captureOptions) },
  captureOptions.startTrigger,
  captureOptions.endTrigger
)
