// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the state classes of
// persistent components, whose properties the platform saves and loads. The host's service container
// stores those of simple types (see ServiceContainer).
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A state whose properties are declared with the delegates below; each starts at its default. */
abstract class BaseState {
  /**
   * Holds the bare value, counting no modification as the platform's BaseState does; isDefault
   * below is dropped, and ServiceContainer leaves out values equal to a fresh state's instead.
   */
  private class Property<T>(private var value: T) : ReadWriteProperty<BaseState, T> {
    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      this.value = value
    }
  }

  protected fun <T> property(defaultValue: T): ReadWriteProperty<BaseState, T> = Property(defaultValue)

  /** [isDefault] tells which values the platform leaves out when it saves. */
  protected fun <T> property(defaultValue: T, isDefault: (T) -> Boolean): ReadWriteProperty<BaseState, T> = Property(defaultValue)

  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = Property(defaultValue)

  protected fun <T : Enum<*>> enum(defaultValue: T): ReadWriteProperty<BaseState, T> = Property(defaultValue)

  protected fun <T> list(): ReadWriteProperty<BaseState, MutableList<T>> = Property(mutableListOf())
}

/** A persistent component whose state is a [BaseState]. */
abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) : PersistentStateComponent<T> {
  private var currentState = initialState

  final override fun getState(): T = currentState

  override fun loadState(state: T) {
    currentState = state
  }
}
