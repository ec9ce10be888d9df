// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: the IDE icon keys the code uses.
// The art is not served either: each key names a plain placeholder PNG under jewel-icons/ (see Icon).
package org.jetbrains.jewel.ui.icons

import org.jetbrains.jewel.ui.icon.IntelliJIconKey

/**
 * Each key gets the same path for the classic and the new UI, so path(isNewUi) ignores the flag,
 * while many of Jewel's own keys name a separate new UI path.
 */
private fun key(path: String) = IntelliJIconKey(path, path, AllIconsKeys::class.java)

object AllIconsKeys {
  object Actions {
    val Copy = key("actions/copy.svg")
    val Download = key("actions/download.svg")
    val Find = key("actions/find.svg")
    val MoveToWindow = key("actions/moveToWindow.svg")
    val Search = key("actions/search.svg")
  }

  object Debugger {
    val AnalyzeExceptions = key("debugger/analyzeExceptions.svg")
  }

  object General {
    val ChevronDown = key("general/chevronDown.svg")
    val ChevronRight = key("general/chevronRight.svg")
    val ContextHelp = key("general/contextHelp.svg")
    val Error = key("general/error.svg")
    val Filter = key("general/filter.svg")
    val History = key("general/history.svg")
    val InspectionsEye = key("general/inspectionsEye.svg")
    val Refresh = key("general/refresh.svg")
    val Reset = key("general/reset.svg")
    val Warning = key("general/warning.svg")
  }

  object Ide {
    val External_link_arrow = key("ide/external_link_arrow.svg")
  }

  object Status {
    val Success = key("status/success.svg")
  }
}
