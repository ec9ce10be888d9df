// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.components

/** Names a persistent component's state and the files it is stored in. */
@Target(AnnotationTarget.CLASS)
annotation class State(val name: String, val storages: Array<Storage> = [])

@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
annotation class Storage(val value: String = "", val roamingType: RoamingType = RoamingType.DEFAULT)

/**
 * Has only two roaming types; the platform's enum also offers PER_OS and LOCAL.
 */
enum class RoamingType { DEFAULT, DISABLED }
