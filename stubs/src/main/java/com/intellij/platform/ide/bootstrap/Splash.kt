// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.platform.ide.bootstrap

/** Hides the start splash screen. The host shows none, so there is nothing to hide. */
fun hideSplash() {}
