package com.google.sherlock.frame.performance

import java.io.File

/** One-line suspend wrapper that writes [reportContent] to [finalFile]. */
@Suppress("RedundantSuspendModifier", "UnusedReceiverParameter")
private suspend fun writeBenchmarkReport(finalFile: File, reportContent: String): Unit = finalFile.writeText(reportContent)
