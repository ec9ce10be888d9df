package com.google.sherlock.common

/**
 * Because T is covariant, Loading and Failed fit any Loadable type.
 */
public sealed interface Loadable<out T> {
  public data object Loading: Loadable<Nothing>
  public data class Loaded<T>(val value: T): Loadable<T>
  public data class Failed(val error: Exception): Loadable<Nothing>
}
