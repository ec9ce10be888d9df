/*
 * Covers the two ways a Loadable StateFlow is made. One comes from a Deferred and is mapped on
 * completion; the other comes from a key flow, where each new key starts a new load. Both run in a
 * Default-dispatcher scope that is cancelled at the end, so values change asynchronously and are
 * awaited with first.
 */
package com.google.sherlock.common

import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

class LoadableTest {
  @Test
  fun deferredBecomesLoadedOrFailed() = runBlocking {
    val scope = CoroutineScope(Dispatchers.Default)
    val deferred = CompletableDeferred<Int>()
    val loadable = deferred.asLoadableStateFlow(scope) { it * 2 }
    // The flow holds Loading until the deferred completes.
    assertEquals(Loadable.Loading, loadable.value)
    deferred.complete(21)
    // The transform runs on the result: 21 doubled gives Loaded(42).
    assertEquals(Loadable.Loaded(42), loadable.first { it !is Loadable.Loading })

    val failing = CompletableDeferred<Int>().apply { completeExceptionally(IllegalStateException("bad")) }
    // An already failed deferred gives Failed, carrying the exception with its message.
    val failed = failing.asLoadableStateFlow(scope) { it }.first { it !is Loadable.Loading }
    assertEquals("bad", assertIs<Loadable.Failed>(failed).error.message)
    scope.cancel()
  }

  @Test
  fun keyedLoadFollowsTheLatestKey() = runBlocking {
    val scope = CoroutineScope(Dispatchers.Default)
    val key = MutableStateFlow<String?>(null)
    val failures = mutableListOf<String?>()
    // The second argument receives each load failure; the last lambda maps a key to its value,
    // here the string's length.
    val loaded = key.flatMapLatestToLoadableStateFlow(scope, { failures += it.message }) { k ->
      if (k == "bad") throw IllegalArgumentException("no $k") else k.length
    }
    // A null key gives a null value, not Loading.
    assertNull(loaded.value)

    key.value = "four"
    // 'four' has length 4.
    assertEquals(Loadable.Loaded(4), loaded.first { it is Loadable.Loaded<*> })
    key.value = "bad"
    assertIs<Loadable.Failed>(loaded.first { it is Loadable.Failed })
    // The failure callback ran exactly once, with the thrown message.
    assertEquals(listOf<String?>("no bad"), failures)
    key.value = null
    // Going back to a null key clears the value to null.
    assertNull(loaded.first { it == null })
    // Cancelled by hand because runBlocking doesn't own this scope.
    scope.cancel()
  }
}
