// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
// A Java interface, as the platform's is, so Kotlin callers read `component.state`.
package com.intellij.openapi.components;

/** A component whose state the platform saves to the storage its {@link State} names and loads back. */
public interface PersistentStateComponent<T> {
  /**
   * Lacks the platform's default methods noStateLoaded and initializeComponent.
   */
  T getState();

  void loadState(T state);
}
