/*
 * Reads a JSON file from the project root and merges it into the saved system-profiler capture
 * state for one device. The file is parsed into InjectedCaptureState. A copy of the cached state
 * then gets that device's launch options rebuilt, and the service stores the copy. Values the JSON
 * leaves null fall back to the device's existing options, and then to defaults.
 */
package com.google.sherlock.testing

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.Gson
import com.google.sherlock.workflow.capture.newcapture.ui.ApplicationLaunchOptionsState
import com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler.NewCaptureSystemProfilerStateService
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.logger
import java.io.File

/**
 * Action to inject custom capture state from a JSON file for testing.
 */
@StabilityInferred(parameters = 0)
class InjectCaptureStateForTestingAction : AnAction() {
    companion object {
        private val LOG = logger<InjectCaptureStateForTestingAction>()
    }

    override fun actionPerformed(e: AnActionEvent) {
        // With no open project the action returns without logging anything.
        val project = e.project ?: return
        val basePath = project.basePath ?: run {
            LOG.info("InjectCaptureStateForTestingAction: Failed (No base path)")
            return
        }

        // The file name is fixed and is resolved against the project's base directory.
        val stateFile = File(basePath, "sherlock_test_state.json")
        if (!stateFile.exists()) {
            LOG.info("InjectCaptureStateForTestingAction: Failed (No state file found at $stateFile)")
            return
        }

        val cacheService = NewCaptureSystemProfilerStateService.getNewCaptureSystemProfilerState(project)

        val injectedState = Gson().fromJson(stateFile.readText(), InjectedCaptureState::class.java)
        // This is null when the device has no saved options yet, and then the defaults below
        // apply.
        val existingLaunchOptions = cacheService.applicationLaunchOptions.deviceLaunchOptions[injectedState.deviceId]

        // Adding the pair replaces or adds only this device's entry, and other devices keep
        // theirs. packageName comes from the JSON, then the existing value, then the empty string.
        // For example, a JSON giving only an activity keeps the saved package "p".
        // onlyShowDebuggableApps and additionalArgs come only from existing options, defaulting to
        // true and null.
        val customProfilerState = cacheService.copy(
            applicationLaunchOptions = cacheService.applicationLaunchOptions.copy(
                deviceLaunchOptions = cacheService.applicationLaunchOptions.deviceLaunchOptions + (
                        injectedState.deviceId to ApplicationLaunchOptionsState.DeviceLaunchOptions(
                            onlyShowDebuggableApps = existingLaunchOptions?.onlyShowDebuggableApps ?: true,
                            packageName = injectedState.appPackageName ?: (existingLaunchOptions?.packageName ?: ""),
                            activity = injectedState.activity ?: existingLaunchOptions?.activity,
                            additionalArgs = existingLaunchOptions?.additionalArgs
                        )
                )
            )
        )

        // The cached state is unchanged until this write-back, so returning earlier leaves it
        // untouched.
        NewCaptureSystemProfilerStateService.setNewCaptureSystemProfilerState(customProfilerState, project)
        LOG.info("InjectCaptureStateForTestingAction: Success")
    }
}
