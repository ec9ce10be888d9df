// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

/** A `postStartupActivity` extension: the host runs it in the background once a project is open. */
interface ProjectActivity {
  suspend fun execute(project: Project)
}
