/*
 * Lays out the frame profiler capture form as a padded, focusable column of three titled sections
 * (device, application and output), each rendering a sub-form bound to the matching sub-model of
 * the given model.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.frameprofiler

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.workflow.capture.newcapture.ui.ApplicationLaunchOptionsForm
import com.google.sherlock.workflow.capture.newcapture.ui.DeviceSelectionForm
import com.google.sherlock.workflow.capture.newcapture.ui.OutputForm
import com.google.sherlock.workflow.capture.newcapture.ui.Section

@Composable
fun NewCaptureFrameProfilerForm(model: NewCaptureFrameProfilerModel) {
    with(model) {
        FormColumn(
            modifier = Modifier.padding(20.dp).focusable(),
        ) {
            Section(title = "Device") {
                // Copying the property into a local lets remember key on that exact instance, so
                // the bound callback is rebuilt only when the device selection model itself
                // changes, not on every recomposition.
                val deviceSelectionModel = deviceSelectionModel
                DeviceSelectionForm(
                    deviceSelectionModel,
                    remember(deviceSelectionModel) { deviceSelectionModel::onItemSelected },
                )
            }

            Section(title = "Application") { ApplicationLaunchOptionsForm(applicationLaunchOptionsModel) }

            Section(title = "Output") { OutputForm(outputModel) }
        }
    }
}
