/*
 * A project-level IntelliJ service that keeps the chosen trace type for each project, starting at
 * SYSTEM_PROFILER; getInstance fetches it from the project's service container.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class NewCaptureTypeSelectionSessionService {
  var selectedType: NewCaptureTypeSelectionModel.TraceType = NewCaptureTypeSelectionModel.TraceType.SYSTEM_PROFILER

  companion object {
    fun getInstance(project: Project): NewCaptureTypeSelectionSessionService {
      return project.service<NewCaptureTypeSelectionSessionService>()
    }
  }
}
