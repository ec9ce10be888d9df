// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.util.containers

/** All elements but the first. */
fun <T> List<T>.tail(): List<T> = subList(1, size)
