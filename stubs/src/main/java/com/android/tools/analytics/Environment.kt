// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

/** Where the analytics library reads the process's environment; replaceable so a test can give its own. */
abstract class Environment {
  enum class SystemProperty(val key: String) {
    USER_HOME("user.home"),
  }

  abstract fun getSystemProperty(property: SystemProperty): String?

  companion object {
    /** The JVM's own system properties. */
    @JvmStatic
    var instance: Environment =
      object : Environment() {
        override fun getSystemProperty(property: SystemProperty): String? = System.getProperty(property.key)
      }
  }
}
