package com.google.sherlock.frame.performance

import com.intellij.openapi.util.io.FileUtil

import java.io.File

internal fun ProjectTaskContext.executeFileExport(
    finalFile: File,
    strategy: ExecutionStrategy,
): Boolean? {
    if (finalFile.exists() && strategy == ExecutionStrategy.DELETE_CACHE) {
        FileUtil.delete(finalFile)
    }
    // Null when finalFile has no parent; false also when the directories already exist.
    return finalFile.parentFile?.mkdirs()
}
