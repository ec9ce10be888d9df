/*
 * Shows a fixed-size 480 by 320 popup titled Device Details. Content collects the model's device
 * status and status text as Compose state, so it recomposes when either flow emits. It passes
 * both, with the model's required-device text, to PerformancePopupWrapper, and the trailing block
 * holds the details.
 */
package com.google.sherlock.frame.performance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.android.tools.sherlock.common.system.common.composables.ComposePopup
import com.intellij.openapi.project.Project
import java.awt.Dimension

/**
 * Device Details popup: unwraps [TimelinePanelModel.deviceStatus] and dispatches to
 * [DeviceDetailsContent].
 */
class DeviceDetailsPopup(
    project: Project,
    private val model: TimelinePanelModel,
) : ComposePopup(
        project,
        "Device Details",
        false,
        "Close",
        null,
        preferredSize = Dimension(480, 320),
    ) {
    @Composable
    override fun Content() {
        val status by model.deviceStatus.collectAsState()
        val statusText by model.deviceStatusText.collectAsState()
        PerformancePopupWrapper(
            status = status,
            statusText = statusText,
            connectDeviceText = model.requiredDeviceText,
        ) {
            // Gets the same collected status as the wrapper, so both render from one snapshot.
            DeviceDetailsContent(deviceStatus = status)
        }
    }
}
