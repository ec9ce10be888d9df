// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
