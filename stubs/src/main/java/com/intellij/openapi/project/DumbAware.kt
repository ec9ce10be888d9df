// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.project

/** Marks an extension that works while indexes are being built (the host never builds any). */
interface DumbAware
