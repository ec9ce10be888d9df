package com.google.sherlock.frame.performance

import com.intellij.openapi.util.io.FileUtil
import java.io.File

/** Forwards straight to IDEA blocking API — FileUtil.delete is not suspend. */
@Suppress("RedundantSuspendModifier", "UnusedReceiverParameter")
private suspend fun deleteFile(finalFile: File): Boolean = FileUtil.delete(finalFile)
