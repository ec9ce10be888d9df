/*
 * Finds or creates a project's trace directory and returns it as a virtual file.
 */
package com.google.sherlock.utils

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

object VfsUtils {
  /** The `traces` directory of [project], where recordings are kept; made when missing. */
  fun defaultTraceDir(project: Project): VirtualFile {
    val dir = File(project.basePath, "traces").apply { mkdirs() }
    // The refresh makes a directory that was just created visible; a null result throws
    // IllegalStateException.
    return checkNotNull(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(dir)) { "Cannot create $dir" }
  }
}
