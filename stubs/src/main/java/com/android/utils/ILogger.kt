// Stand-in for the Android tools common library (com.android.utils), the maker's package: the called members only.
package com.android.utils

/** A logger that library code writes to; the host decides where the messages go. */
interface ILogger {
  fun error(t: Throwable?, msgFormat: String?, vararg args: Any?)

  fun warning(msgFormat: String, vararg args: Any?)

  fun info(msgFormat: String, vararg args: Any?)
}
