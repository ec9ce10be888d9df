// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: data of a UI place.
package com.intellij.openapi.actionSystem

/** The data a place in the UI offers, by data id (a [DataKey]'s name). */
fun interface DataContext {
  fun getData(dataId: String): Any?
}

/** A component that offers data to the components inside it. */
fun interface DataProvider {
  fun getData(dataId: String): Any?
}
