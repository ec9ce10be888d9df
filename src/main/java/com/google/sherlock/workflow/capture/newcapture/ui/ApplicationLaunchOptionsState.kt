package com.google.sherlock.workflow.capture.newcapture.ui

import com.intellij.openapi.components.BaseState

/** Holds the state of a user's app launch options with the ability to persist it. */
data class ApplicationLaunchOptionsState(
    val deviceLaunchOptions: Map<String, DeviceLaunchOptions> = emptyMap()
) {
    /** The launch options with all the state needed per device. */
    data class DeviceLaunchOptions(
        val onlyShowDebuggableApps: Boolean,
        val packageName: String,
        val activity: String?,
        val additionalArgs: String?
    )

    /** Holds the state of a single device's app's launch options. */
    class DeviceLaunchOptionsState : BaseState() {
        /**
         * Becomes the map key on conversion; entries where this is null are skipped.
         */
        var deviceId: String? by string()
        /**
         * Defaults to true, so an entry restored without this value only shows debuggable apps.
         */
        var onlyShowDebuggableApps: Boolean by property(true)
        var packageName: String? by string()
        var activity: String? by string()
        var additionalArgs: String? by string()
    }

    /**
     * Persistent state for the application launch options.
     *
     * This state may be serialized to disk by IDEA and restored when the plugin is next loaded.
     */
    class PersistedState : BaseState() {
        /**
         * Entries here may lack a device ID or package name; such entries are dropped on
         * conversion.
         */
        var deviceLaunchOptions by list<DeviceLaunchOptionsState>()

        /** Converts this PersistedState to an immutable [ApplicationLaunchOptionsState]. */
        fun toApplicationLaunchOptionsState() =
            ApplicationLaunchOptionsState(
                deviceLaunchOptions
                    // Entries without a device ID or package name are skipped.
                    .filter { it.deviceId != null && it.packageName != null }
                    .associate {
                        // These can't be null because of the above filter
                        val deviceId = it.deviceId!!
                        val packageName = it.packageName!!
                        // If several entries share a device ID, associate keeps the last one, so
                        // earlier duplicates are dropped.
                        deviceId to
                            DeviceLaunchOptions(
                                it.onlyShowDebuggableApps,
                                packageName,
                                it.activity,
                                it.additionalArgs
                            )
                    }
            )

        /** Sets the mutable state from an immutable [ApplicationLaunchOptionsState]. */
        fun setState(appOptions: ApplicationLaunchOptionsState) {
            // Replaces the whole list, so devices missing from appOptions are removed. Every entry
            // written here has a device ID and package name, so it survives
            // toApplicationLaunchOptionsState.
            deviceLaunchOptions =
                appOptions
                    .deviceLaunchOptions
                    .map { (deviceId, options) ->
                        DeviceLaunchOptionsState().also {
                            it.deviceId = deviceId
                            it.onlyShowDebuggableApps = options.onlyShowDebuggableApps
                            it.packageName = options.packageName
                            it.activity = options.activity
                            it.additionalArgs = options.additionalArgs
                        }
                    }
                    .toMutableList()
        }
    }
}
