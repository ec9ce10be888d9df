// Stand-in for google-http-client (com.google.api.client.util), the maker's package: the called members only.
package com.google.api.client.util

object Throwables {
  /** Rethrows [throwable] if it is unchecked (a RuntimeException or an Error); otherwise returns. */
  @JvmStatic
  fun propagateIfPossible(throwable: Throwable?) {
    if (throwable is RuntimeException) throw throwable
    if (throwable is Error) throw throwable
  }
}
