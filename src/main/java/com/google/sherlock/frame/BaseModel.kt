/*
 * Implementers supply both values; shared code can rely on nothing more than these two.
 */
package com.google.sherlock.frame

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** A UI model of the capture editor: the project it belongs to and the scope its work runs in. */
interface BaseModel {
  val project: Project
  val scope: CoroutineScope
}
