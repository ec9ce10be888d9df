// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.project

/** An application listener told when a project was closed (it is no longer among the open projects). */
interface ProjectCloseListener {
  /**
   * Only projectClosed is offered; the platform's interface also has projectClosing.
   */
  fun projectClosed(project: Project) {}
}
