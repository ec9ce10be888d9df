// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a
// `directoryProjectGenerator` extension, one kind of project the host's File > New Project... offers.
package com.intellij.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The platform's generateProject also takes the project's module.
 */
interface DirectoryProjectGenerator<T> {
  fun getName(): String

  /** Fills the new project [project] in [baseDir] (made and opened already) with [settings]. */
  fun generateProject(project: Project, baseDir: VirtualFile, settings: T)
}
