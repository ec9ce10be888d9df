/*
 * Tests CancellableRedirectServer with fake sign-in steps that record the codes and account they
 * get. A callback helper sends the browser's request from another thread and returns the redirect
 * Location instead of following it, while the test thread blocks in await(). The tests cover a
 * single step that finishes on the success page, a first step that redirects to the next step's
 * URL with the account, and error callbacks that end the wait. They also cover stop() from another
 * thread and a step that throws.
 */
package com.google.gct.login2

import com.google.api.client.auth.oauth2.Credential
import com.google.gct.login2.common.LoginCallbackHandler
import com.google.sherlock.services.SherlockLoginLandingPageProvider
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import org.junit.Before
import org.junit.Test

class CancellableRedirectServerTest {
  private val pages = SherlockLoginLandingPageProvider()

  /** A sign-in step whose callback path is [path]; it keeps the codes it was given. */
  private class Step(val path: String) : LoginCallbackHandler {
    // Records null when the callback has no code parameter.
    val codes = mutableListOf<String?>()
    var authUser = 0

    // Stores the account number it is asked for, so tests can see what the server passed on.
    override fun getUrl(host: String, port: Int, authUser: Int, credential: Credential?): String {
      this.authUser = authUser
      // The "?start" marker lets a test turn this URL into a callback by replacing it.
      return "http://$host:$port$path?start"
    }

    // Only an exact path matches, so the query string must not be part of target.
    override fun canHandle(target: String) = target == path

    override fun handle(request: HttpServletRequest, response: HttpServletResponse): Boolean {
      codes += request.getParameter("code")
      return true
    }
  }

  /**
   * Both steps share the landing pages from one provider, so tests can compare the pages by
   * equality.
   */
  private fun server(vararg steps: Step) =
    CancellableRedirectServer(handlers = steps.toList(), authSuccessLandingPage = pages.successLandingPage, authFailureLandingPage = pages.failureLandingPage)

  /** The browser's callback, from another thread: the page it is sent on to (redirects are not followed). */
  private fun callback(url: String): CompletableFuture<String?> {
    val location = CompletableFuture<String?>()
    // Sent on another thread because await() blocks the test thread until the server is done.
    thread {
      val connection = URI(url).toURL().openConnection() as HttpURLConnection
      connection.instanceFollowRedirects = false
      // Reading the response code sends the request and waits for the reply.
      connection.responseCode
      // Redirects are not followed, so this is the page or URL the server sent the browser to.
      location.complete(connection.getHeaderField("Location"))
    }
    return location
  }

  @Before
  fun noBrowser() {
    // Set before every test and never cleared here, so it stays set for later tests in the same
    // JVM.
    System.setProperty("apa.browser", "log")
  }

  @Test
  fun aCallbackWithACodeCompletesTheSignInOnTheSuccessPage() {
    val step = Step("/oauth2callback")
    val server = server(step)
    server.start()

    // "%2F" is decoded, so the step records "4/abc".
    val page = callback("http://127.0.0.1:${server.port}/oauth2callback?code=4%2Fabc&authuser=1")
    server.await()

    assertEquals(listOf<String?>("4/abc"), step.codes)
    assertEquals(pages.successLandingPage, page.get())
  }

  @Test
  fun aHandledStepRedirectsToTheNextHandlerWithTheAccount() {
    val first = Step("/first")
    val second = Step("/second")
    val server = server(first, second)
    server.start()

    // The first step's code is not checked; the reply sends the browser on to the second step.
    val next = callback("http://127.0.0.1:${server.port}/first?code=a&authuser=2").get()
    // The redirect uses localhost, even though the callback went to 127.0.0.1.
    assertEquals("http://localhost:${server.port}/second?start", next)
    // The authuser 2 from the first callback reaches the second step's getUrl.
    assertEquals(2, second.authUser)
    // Turns the start URL into the second step's callback, which carries code b.
    val page = callback(next!!.replace("?start", "?code=b"))
    server.await()

    assertEquals(listOf<String?>("b"), second.codes)
    assertEquals(pages.successLandingPage, page.get())
  }

  @Test
  fun anErrorCallbackOrStopEndsTheWait() {
    val denied = server(Step("/cb")).apply { start() }
    val failurePage = callback("http://127.0.0.1:${denied.port}/cb?error=access_denied")
    // access_denied counts as a cancellation, and the browser gets the failure page.
    assertFailsWith<RequestCancelledException> { denied.await() }
    assertEquals(pages.failureLandingPage, failurePage.get())

    val failed = server(Step("/cb")).apply { start() }
    callback("http://127.0.0.1:${failed.port}/cb?error=server_error")
    val error = assertFailsWith<IOException> { failed.await() }
    // Any other error becomes an IOException that names the error in parentheses.
    assertEquals("User authorization failed (server_error)", error.message)

    val stopped = server(Step("/cb")).apply { start() }
    // stop() from another thread ends a wait that no callback would end.
    thread { stopped.stop() }
    assertFailsWith<RequestCancelledException> { stopped.await() }

    // A step that fails with no message ends the wait too.
    val throwing = object : LoginCallbackHandler by Step("/cb") {
      // Every other call is delegated to a Step; only handle throws.
      override fun handle(request: HttpServletRequest, response: HttpServletResponse): Boolean = throw IllegalStateException()
    }
    val broken = CancellableRedirectServer(handlers = listOf(throwing), authSuccessLandingPage = null, authFailureLandingPage = null)
    broken.start()
    callback("http://127.0.0.1:${broken.port}/cb?code=a")
    // await() runs on another thread with a 10-second limit, so a server that never finishes fails
    // the test instead of hanging it.
    val failure = CompletableFuture.supplyAsync { assertFailsWith<IOException> { broken.await() } }.get(10, TimeUnit.SECONDS)
    // With no exception message, the class name of the exception appears in the parentheses.
    assertEquals("User authorization failed (java.lang.IllegalStateException)", failure.message)
  }
}
