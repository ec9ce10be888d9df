/*
 * Reports usage analytics through UsageTracker: a scheduler sends a process-stats report every
 * hour and a ping every day, an app-start listener sends one ping at launch, and project open and
 * close hooks log how many other projects are open. Each ping bundles product details (build,
 * version, architecture, update channel, theme) with machine details (processors, RAM, disk,
 * displays) and JVM details. No state is kept between calls, and each report is built fresh from
 * IDE and host state when it is sent. The scheduled reports start only once setup is called.
 */
package com.google.sherlock.analytics

import com.android.tools.analytics.CommonMetricsData
import com.android.tools.analytics.HostData
import com.android.tools.analytics.UsageTracker
import com.google.wireless.android.sdk.stats.AndroidStudioEvent
import com.google.wireless.android.sdk.stats.DisplayDetails
import com.google.wireless.android.sdk.stats.MachineDetails
import com.google.wireless.android.sdk.stats.ProductDetails
import com.google.wireless.android.sdk.stats.SherlockEvent
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.ui.LafManager
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectCloseListener
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.updateSettings.impl.ChannelStatus
import com.intellij.openapi.updateSettings.impl.UpdateSettings
import com.intellij.ui.scale.JBUIScale
import com.sun.management.OperatingSystemMXBean
import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object SherlockUsageTracker {
    fun setup(scheduler: ScheduledExecutorService) {
        // The first process-stats report runs at once, with a delay of 0. With a fixed delay, each
        // hour is counted from the end of the previous run, so a slow report pushes the later ones
        // back.
        scheduler.scheduleWithFixedDelay(SherlockUsageTracker::runHourlyReports, 0, 1, TimeUnit.HOURS)
        // The first scheduled ping comes one day after setup. appStarted below sends the ping at
        // launch.
        scheduler.scheduleWithFixedDelay(SherlockUsageTracker::sherlockPing, 1, 1, TimeUnit.DAYS)
    }

    class UsageTrackerAppLifecycleListener : AppLifecycleListener {
        override fun appFrameCreated(commandLineArgs: MutableList<String>) {
            // Do nothing
        }

        override fun appStarted() {
            // Sends one ping for each application start, separate from the daily scheduled pings.
            sherlockPing()
        }

        override fun appWillBeClosed(isRestart: Boolean) {
            // Do nothing
        }
    }

    class UsageTrackerProjectActivity : ProjectActivity {
        override suspend fun execute(project: Project) {
            // The project just opened is already counted in openProjects, so subtracting one
            // leaves only the other projects. With one project open, 1 - 1 gives 0.
            val projectsOpen = ProjectManager.getInstance().openProjects.size - 1
            val event = AndroidStudioEvent.newBuilder()
                .setKind(AndroidStudioEvent.EventKind.SHERLOCK_EVENT)
                .setSherlockEvent(
                    SherlockEvent.newBuilder()
                        .setType(SherlockEvent.Type.SHERLOCK_PROJECT_OPENED)
                        .setSherlockProjectChange(
                            SherlockEvent.SherlockProjectChange.newBuilder()
                                .setProjectsOpen(projectsOpen),
                        ),
                )
            UsageTracker.log(event)
        }
    }

    class UsageTrackerProjectCloseListener : ProjectCloseListener {
        override fun projectClosed(project: Project) {
            // In the closing case, the current project is still included in the length of openProjects
            val projectsOpen = ProjectManager.getInstance().openProjects.size
            val event = AndroidStudioEvent.newBuilder()
                .setKind(AndroidStudioEvent.EventKind.SHERLOCK_EVENT)
                .setSherlockEvent(
                    SherlockEvent.newBuilder()
                        .setType(SherlockEvent.Type.SHERLOCK_PROJECT_CLOSED)
                        .setSherlockProjectChange(
                            SherlockEvent.SherlockProjectChange.newBuilder()
                                .setProjectsOpen(projectsOpen),
                        ),
                )
            UsageTracker.log(event)
        }
    }

    /**
     * Rebuilt on every read, so a change of theme or update channel shows up in the next ping.
     */
    @JvmStatic
    val productDetails: ProductDetails
        get() {
            val product = ProductDetails.ProductKind.SHERLOCK
            val studioVersion = ApplicationInfo.getInstance()
            return ProductDetails.newBuilder()
                .setProduct(product)
                .setBuild(studioVersion.build.asString())
                .setVersion(studioVersion.strictVersion)
                .setOsArchitecture(CommonMetricsData.osArchitecture)
                .setChannel(lifecycleChannelFromUpdateSettings())
                .setTheme(currentIdeTheme())
                .build()
        }

    /**
     * The !! throws if HostData has no OS bean. Disk size is the total space of the partition
     * holding homePath, and File.totalSpace returns 0 if the path names no partition.
     */
    fun getMachineDetails(homePath: File): MachineDetails {
        val machineDetails: OperatingSystemMXBean = HostData.osBean!!
        return MachineDetails.newBuilder()
            .setAvailableProcessors(machineDetails.availableProcessors)
            .setTotalRam(machineDetails.totalMemorySize)
            .setTotalDisk(homePath.totalSpace)
            .addAllDisplay(getDisplayDetails())
            .build()
    }

    private fun sherlockPing() {
        // let here only returns the builder. The event is passed to UsageTracker.log unbuilt, as
        // the other events in this object are.
        val event = let {
            AndroidStudioEvent.newBuilder()
                .setCategory(AndroidStudioEvent.EventCategory.PING)
                .setKind(AndroidStudioEvent.EventKind.SHERLOCK_PING)
                .setProductDetails(productDetails)
                .setMachineDetails(getMachineDetails(File(PathManager.getHomePath())))
                .setJvmDetails(CommonMetricsData.jvmDetails)
        }
        UsageTracker.log(event)
    }

    private fun getDisplayDetails(): Iterable<DisplayDetails> {
        val displayDetails: MutableList<DisplayDetails> = ArrayList()
        val graphics = HostData.graphicsEnvironment!!
        // On a headless host the list stays empty, so the ping carries no display entries.
        if (graphics.isHeadlessInstance) {
            return displayDetails
        }
        // Adds one entry per screen, taken from its default configuration. Height and width come
        // from that configuration's bounds, and sysScale records its scale factor.
        for (screenDevice in graphics.screenDevices) {
            val graphicsConfiguration = screenDevice.defaultConfiguration
            val bounds = graphicsConfiguration.bounds
            displayDetails.add(
                DisplayDetails.newBuilder()
                    .setHeight(bounds.height.toLong())
                    .setWidth(bounds.width.toLong())
                    .setSystemScale(JBUIScale.sysScale(graphicsConfiguration))
                    .build(),
            )
        }
        return displayDetails
    }

    private fun currentIdeTheme(): ProductDetails.IdeTheme {
        // A null look-and-feel, name or author each gives UNKNOWN_THEME.
        val lnf = LafManager.getInstance().currentUIThemeLookAndFeel ?: return ProductDetails.IdeTheme.UNKNOWN_THEME
        val themeName = lnf.name?.lowercase(Locale.US) ?: return ProductDetails.IdeTheme.UNKNOWN_THEME
        val themeAuthor = lnf.author?.lowercase(Locale.US) ?: return ProductDetails.IdeTheme.UNKNOWN_THEME
        // Name and author are lowercased with Locale.US, so matching ignores case whatever the
        // system locale is. For example, "Darcula" by "JetBrains" gives DARCULA. Any other author
        // gives CUSTOM, even with a known theme name.
        return if (themeAuthor == "jetbrains") {
            when (themeName) {
                "darcula" -> ProductDetails.IdeTheme.DARCULA
                "light" -> ProductDetails.IdeTheme.LIGHT
                "dark" -> ProductDetails.IdeTheme.DARK
                "light with light header" -> ProductDetails.IdeTheme.LIGHT_WITH_LIGHT_HEADER
                "high contrast" -> ProductDetails.IdeTheme.HIGH_CONTRAST
                else -> ProductDetails.IdeTheme.UNKNOWN_THEME
            }
        } else {
            ProductDetails.IdeTheme.CUSTOM
        }
    }

    /**
     * Sends JVM process statistics under the SYSTEM category, without product or machine details.
     */
    private fun runHourlyReports() {
        val event: AndroidStudioEvent.Builder =
            AndroidStudioEvent.newBuilder()
                .setCategory(AndroidStudioEvent.EventCategory.SYSTEM)
                .setKind(AndroidStudioEvent.EventKind.STUDIO_PROCESS_STATS)
                .setJavaProcessStats(CommonMetricsData.javaProcessStats)
        UsageTracker.log(event)
    }

    private fun lifecycleChannelFromUpdateSettings(): ProductDetails.SoftwareLifeCycleChannel {
        val currentStatus = UpdateSettings.getInstance().selectedChannelStatus
        // The when has no else branch and still covers every ChannelStatus, so each status maps to
        // exactly one channel. EAP is reported as CANARY and MILESTONE as DEV.
        return when (currentStatus) {
            ChannelStatus.EAP -> ProductDetails.SoftwareLifeCycleChannel.CANARY
            ChannelStatus.MILESTONE -> ProductDetails.SoftwareLifeCycleChannel.DEV
            ChannelStatus.BETA -> ProductDetails.SoftwareLifeCycleChannel.BETA
            ChannelStatus.RELEASE -> ProductDetails.SoftwareLifeCycleChannel.STABLE
        }
    }
}
