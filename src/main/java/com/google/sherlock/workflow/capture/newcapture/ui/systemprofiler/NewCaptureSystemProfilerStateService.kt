/*
 * Keeps the new-capture system profiler settings per project, stored in the workspace file through
 * the IntelliJ persistent state component. The mutable State holds a persisted form of each
 * options group plus an output prefix. The companion functions convert between that State and an
 * immutable snapshot. Reading turns each persisted piece into its UI state. Writing pushes each
 * snapshot piece back into the matching persisted object and then assigns the prefix.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler

import com.google.sherlock.workflow.capture.newcapture.ui.ApplicationLaunchOptionsState
import com.google.sherlock.workflow.capture.newcapture.ui.LaunchOptionsState
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.PerfettoConfigState
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.VulkanConfigState
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

/** Stores the new capture workflow state to be preserved across IDE sessions. */
@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "NewCaptureSystemProfilerState", storages = [Storage("\$WORKSPACE_FILE\$")])
class NewCaptureSystemProfilerStateService :
  SimplePersistentStateComponent<NewCaptureSystemProfilerStateService.State>(NewCaptureSystemProfilerStateService.State()) {
  /**
   * Fields declared with property() and string() are tracked by BaseState so the platform can
   * serialize them; each group starts from a fresh default PersistedState.
   */
  class State : BaseState() {
    var launchOptions by property(LaunchOptionsState.PersistedState())
    var applicationLaunchOptions by property(ApplicationLaunchOptionsState.PersistedState())
    var perfettoConfig by property(PerfettoConfigState.PersistedState())
    var vulkanConfig by property(VulkanConfigState.PersistedState())
    /**
     * Defaults to null when no prefix has been stored.
     */
    var outputPrefix by string()
  }

  /**
   * Immutable snapshot handed to callers, so they never touch the persisted State directly.
   */
  data class NewCaptureSystemProfilerState(
    val launchOptions: LaunchOptionsState,
    val applicationLaunchOptions: ApplicationLaunchOptionsState,
    val perfettoConfig: PerfettoConfigState,
    val vulkanConfig: VulkanConfigState,
    val outputPrefix: String?,
  )

  companion object {
    fun getNewCaptureSystemProfilerState(project: Project): NewCaptureSystemProfilerState {
      // Fetches the project-level service instance and converts its current State field by field.
      return project.getService(NewCaptureSystemProfilerStateService::class.java).state.let {
        NewCaptureSystemProfilerState(
          it.launchOptions.toLaunchOptionsState(),
          it.applicationLaunchOptions.toApplicationLaunchOptionsState(),
          it.perfettoConfig.toPerfettoConfigState(),
          it.vulkanConfig.toVulkanConfigState(),
          it.outputPrefix,
        )
      }
    }

    fun setNewCaptureSystemProfilerState(
      state: NewCaptureSystemProfilerState,
      project: Project,
    ) {
      val service = project.getService(NewCaptureSystemProfilerStateService::class.java)
      // Calls setState on the existing persisted objects instead of assigning new ones to the
      // delegated properties.
      service.state.launchOptions.setState(state.launchOptions)
      service.state.applicationLaunchOptions.setState(state.applicationLaunchOptions)
      service.state.perfettoConfig.setState(state.perfettoConfig)
      service.state.vulkanConfig.setState(state.vulkanConfig)
      // A nullable string needs no conversion, so it is assigned directly.
      service.state.outputPrefix = state.outputPrefix
    }
  }
}
