// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.ide

/** An application listener told of the IDE's start and end; the host calls [appStarted] once its main window is up. */
interface AppLifecycleListener {
  fun appFrameCreated(commandLineArgs: MutableList<String>) {}

  fun appStarted() {}

  fun appWillBeClosed(isRestart: Boolean) {}
}
