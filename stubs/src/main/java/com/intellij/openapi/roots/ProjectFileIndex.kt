// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: which files of a
// project are excluded. The host excludes the project's output directory `out`, as the platform does
// with compiler output.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class ProjectFileIndex private constructor(private val project: Project) {
  fun isExcluded(file: VirtualFile): Boolean {
    val out = File(project.basePath, "out").toPath().toAbsolutePath().normalize()
    // Nothing but `out` counts as excluded: folders marked excluded in the project's settings,
    // which the platform excludes, are not excluded here.
    return file.toNioPath().toAbsolutePath().normalize().startsWith(out)
  }

  companion object {
    @JvmStatic fun getInstance(project: Project): ProjectFileIndex = ProjectFileIndex(project)
  }
}
