/*
 * Defines what an assistant may do with open Frame Profiler captures: list them, read a view,
 * query a report section and change the view. FrameProfilerToolException carries a refusal to pass
 * on.
 */
package com.android.tools.sherlock.common.ai.frame

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * What an assistant reads from and changes in the Frame Profiler views of a project's open `.gfxr`
 * captures. A null capture id means the default target among the open captures.
 */
interface FrameProfilerViewController {
  suspend fun listOpenCaptures(): List<FrameCaptureInfo>

  suspend fun getView(captureId: String?): FrameCaptureView

  /** The report section of [kind], with only the table rows that name one of [names] when any are given. */
  suspend fun query(captureId: String?, kind: FrameQueryKind, names: List<String>): FrameQueryResult

  suspend fun setView(captureId: String?, change: FrameViewChange): FrameSetViewResult

  companion object {
    /**
     * Looked up as a project service, so each project has its own controller.
     */
    @JvmStatic fun getInstance(project: Project): FrameProfilerViewController = project.service()
  }
}

/** A request the controller cannot carry out; the message says why, for the assistant to pass on. */
class FrameProfilerToolException(message: String) : Exception(message)
