package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import org.jetbrains.jewel.ui.Orientation
import org.jetbrains.jewel.ui.component.CircularProgressIndicator
import org.jetbrains.jewel.ui.component.Divider
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

// Content of the stats box: the active duration, plus the total duration when not compact.
@Composable
private fun statsBoxContent(
    stats: FrameTimingStatisticsProcessor.Result?,
    compactMode: CompactMode,
) {
    Row(
        modifier = Modifier.fillMaxHeight().padding(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null stats passes null averages and margins to formatDuration.
        val activeStats = stats?.activeDurationNs
        // The margin of error is dropped only in EXTRA_COMPACT, so every other mode shows the
        // active average with its margin.
        StatsText(
            label = "Active",
            text =
            formatDuration(
                averageNs = activeStats?.average,
                marginOfErrorNs =
                if (compactMode != CompactMode.EXTRA_COMPACT) activeStats?.marginOfError else null,
            ),
        )
        // The divider and the Total column appear only when compactMode is NONE, so any compact
        // mode shows just the active duration.
        if (compactMode == CompactMode.NONE) {
            Divider(
                Orientation.Horizontal,
                Modifier.width(1.dp).fillMaxHeight(),
            )

            val totalStats = stats?.totalDurationNs
            StatsText(
                label = "Total",
                text = formatDuration(totalStats?.average, totalStats?.marginOfError),
            )
        }
    }
}

@Composable
private fun deviceBoxText(deviceStatusText: String) {
    Text(deviceStatusText)
}

@Composable
private fun deviceBoxStatus(deviceStatus: DeviceStatus, deviceStatusText: String) {
    when (deviceStatus) {
        is DeviceStatus.PendingDiscovery -> {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(end = 8.dp),
                )

                ToolbarText(deviceStatusText)
            }
        }

        is DeviceStatus.NoDevices, is DeviceStatus.NoCompatibleDeviceConnected -> {
            // Having no devices and having no compatible device both show the same error icon,
            // told apart only by deviceStatusText.
            ToolbarStatusIcon(AllIconsKeys.General.Error, "Error", deviceStatusText)
        }

        is DeviceStatus.DeviceConnected -> {
            // A connected but locked device gets a warning icon rather than success, while the
            // status text stays the same.
            ToolbarStatusIcon(
                key = if (deviceStatus.isUnlocked) AllIconsKeys.Status.Success else AllIconsKeys.General.Warning,
                contentDescription = if (deviceStatus.isUnlocked) "Success" else "Warning",
                text = deviceStatusText,
            )
        }
    }
}
