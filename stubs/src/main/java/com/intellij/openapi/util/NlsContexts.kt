// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: marks of localizable text.
package com.intellij.openapi.util

interface NlsContexts {
  /** A short label. */
  @Retention(AnnotationRetention.SOURCE) annotation class Label

  /** A longer description, in sentences. */
  @Retention(AnnotationRetention.SOURCE) annotation class DetailedDescription
}
