/*
 * Checks createChildScope. The child's Job is tied to the parent scope and, when a
 * parentDisposable is given, to that disposable. isSupervisor decides whether a failing child
 * coroutine cancels the whole child scope.
 */
package com.google.sherlock.common

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test

class CoroutineExtensionsTest {
  @Test
  fun childScopeIsCancelledWithItsParentDisposable() {
    val parent = CoroutineScope(Job())
    val disposable = Disposable {}
    val child = parent.createChildScope(parentDisposable = disposable)
    // Disposing cancels only the child scope; the parent stays active.
    Disposer.dispose(disposable)
    assertFalse(child.isActive)
    assertTrue(parent.isActive)
  }

  @Test
  fun supervisorChildScopeSurvivesAFailedChild() = runBlocking {
    val parent = CoroutineScope(SupervisorJob())
    // The exception handler takes the uncaught exception of the failing launch, so it goes no
    // further than this scope.
    val supervisor = parent.createChildScope(isSupervisor = true, context = kotlinx.coroutines.CoroutineExceptionHandler { _, _ -> })
    supervisor.launch { error("fails") }.join()
    assertTrue(supervisor.isActive)

    val plain = parent.createChildScope(context = kotlinx.coroutines.CoroutineExceptionHandler { _, _ -> })
    plain.launch { error("fails") }.join()
    // The launch's join returns once that coroutine is done, but the scope's own job may still be
    // finishing its cancellation, so it is joined before the check.
    plain.coroutineContext.job.join()
    assertFalse(plain.isActive)
    // The parent runs on a SupervisorJob, so the failed plain child scope doesn't cancel it.
    assertTrue(parent.isActive)
  }
}
