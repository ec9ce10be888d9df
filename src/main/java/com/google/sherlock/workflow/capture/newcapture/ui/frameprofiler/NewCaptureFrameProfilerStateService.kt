/*
 * Persists the frame profiler capture settings per project in the workspace file through the
 * IntelliJ persistent state component. Callers go through the companion functions. The getter
 * converts the persisted launch options into an ApplicationLaunchOptionsState and pairs them with
 * the stored output prefix in an immutable snapshot. The setter copies a snapshot back into the
 * mutable State that the platform saves.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.frameprofiler

import com.google.sherlock.workflow.capture.newcapture.ui.ApplicationLaunchOptionsState
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

/**
 * The service class that manages the project's frame profiler state. Also defines which file we
 * save and load the state from.
 */
@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "NewCaptureFrameProfilerState", storages = [Storage("\$WORKSPACE_FILE\$")])
class NewCaptureFrameProfilerStateService :
    SimplePersistentStateComponent<NewCaptureFrameProfilerStateService.State>(State()) {
    /**
     * Immutable snapshot handed to and from the form model; outputPrefix is null when none was
     * saved.
     */
    data class NewCaptureFrameProfilerState(
        val applicationLaunchOptions: ApplicationLaunchOptionsState,
        val outputPrefix: String?,
    )

    class State : BaseState() {
        /**
         * BaseState property delegates let the platform track changes to these fields for
         * serialization.
         */
        var applicationLaunchOptions by property(ApplicationLaunchOptionsState.PersistedState())
        var outputPrefix by string()
    }

    companion object {
        fun getNewCaptureFrameProfilerState(project: Project): NewCaptureFrameProfilerState {
            val service = project.getService(NewCaptureFrameProfilerStateService::class.java)
            return NewCaptureFrameProfilerState(
                service.state.applicationLaunchOptions.toApplicationLaunchOptionsState(),
                service.state.outputPrefix,
            )
        }

        fun setNewCaptureFrameProfilerState(
            state: NewCaptureFrameProfilerState,
            project: Project,
        ) {
            val service = project.getService(NewCaptureFrameProfilerStateService::class.java)
            // Launch options are updated in place on the existing persisted object rather than by
            // replacing the property.
            service.state.applicationLaunchOptions.setState(state.applicationLaunchOptions)
            service.state.outputPrefix = state.outputPrefix
        }
    }
}
