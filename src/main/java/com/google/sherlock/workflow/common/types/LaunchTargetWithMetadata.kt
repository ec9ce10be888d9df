package com.google.sherlock.workflow.common.types

import com.android.tools.profiler.core.LaunchTarget
import com.google.sherlock.register.PackageDetails

/** Encapsulates both a launch target and the package associated with that target. */
data class LaunchTargetWithMetadata(val launchTarget: LaunchTarget, val packageDetails: PackageDetails)
