package com.google.gct.login2

import com.google.api.client.auth.oauth2.Credential
import com.google.api.client.util.Throwables
import com.google.common.annotations.VisibleForTesting
import com.google.gct.login2.common.LoginCallbackHandler
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.diagnostic.Logger
import java.io.IOException
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.eclipse.jetty.ee8.nested.AbstractHandler
import org.eclipse.jetty.ee8.nested.ContextHandler
import org.eclipse.jetty.ee8.nested.Request
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector

/**
 * Compared by equality in await() to tell a cancellation from other errors.
 */
internal const val REQUEST_CANCELLED_STRING = "Request cancelled."

internal val log = Logger.getInstance(CancellableRedirectServer::class.java)

/** An HTTP server that waits for requests to a redirect URI with the authorization code.  */
class CancellableRedirectServer(
  @VisibleForTesting var port: Int = -1,
  private val handlers: List<LoginCallbackHandler>,
  private val authSuccessLandingPage: String?,
  private val authFailureLandingPage: String?
) {
  /**
   * Set only at the end of a successful start(); cleared by await().
   */
  private var server: Server? = null

  // Initialized as -1; updated from the "authuser" parameter of a handled callback request.
  private var authUser: Int = -1
  var credential: Credential? = null
  private val lock: Lock = ReentrantLock()
  private val callbackHandled: Condition = lock.newCondition()
  var error: String? = null
    private set
  /**
   * success and error tell await() when to stop waiting; signalCallbackHandled writes them under
   * the lock.
   */
  private var success = false

  /** Starts the server but does not wait for it to process requests.  */
  fun start() {
    // If the user did not specify a specific port, use an ephemeral port so we don't stomp on anything.
    val serverPort = if (port == -1) 0 else port
    val server = Server()
    val connector = ServerConnector(server)
    // Listens on the loopback interface only, so other hosts cannot reach the callback.
    connector.host = "localhost"
    connector.port = serverPort
    server.addConnector(connector)
    // handlers must be non-empty; index 0 here and the first next() in CallbackHandler throw
    // otherwise.
    val firstHandler = handlers[0]
    server.handler = ContextHandler("/", CallbackHandler(handlers.listIterator())).coreContextHandler
    server.start()

    // Record the port that was actually bound when an ephemeral port was requested.
    if (port == -1) {
      // localPort is known only after start(). For example, requesting 0 might bind 51234, and
      // every redirect URL then carries 51234.
      port = connector.localPort
    }
    // Before the first callback, no user index (-1) or credential is known.
    val url = firstHandler.getUrl(
      "127.0.0.1",
      port,
      -1,
      null
    ) ?: throw IllegalStateException("Url is null.")
    BrowserUtil.browse(url)
    log.info("Opened url is $url.")
    this.server = server
  }

  /**
   * Waits for the handler to process the whole login process.
   *
   * @throws IOException If the attempt to get credential fails
   * @throws RequestCancelledException If the login request is cancelled.
   */
  fun await() {
    lock.lock()
    try {
      // wait until all the handlers have been successfully processed or an error happens
      while (!success && error == null) {
        log.info("Listening on port $port: wait until all handlers are processed or error occurs.")
        // Uninterruptible, so thread interrupts do not end the wait; only a signal from the
        // handler or stop() does.
        callbackHandled.awaitUninterruptibly()
      }
      if (error != null) {
        // Both cancellation and "access_denied" surface as RequestCancelledException; any other
        // error becomes IOException.
        if (error == REQUEST_CANCELLED_STRING || error == "access_denied") {
          throw RequestCancelledException()
        }
        throw IOException("User authorization failed ($error)")
      }
    } finally {
      lock.unlock()
      // The server is stopped whatever the outcome, after the lock is released.
      server?.stop()
      server = null
    }
  }

  fun stop() {
    try {
      server?.stop()
    } catch (e: Exception) {
      // Runtime exceptions and errors propagate unchanged; checked ones are wrapped in
      // IOException.
      Throwables.propagateIfPossible(e)
      throw IOException(e)
    }
    // Wakes a waiting await(), which then throws RequestCancelledException.
    signalCallbackHandled(false, REQUEST_CANCELLED_STRING)
  }

  private fun signalCallbackHandled(success: Boolean, error: String?) {
    lock.lock()
    try {
      this.success = success
      this@CancellableRedirectServer.error = error
      callbackHandled.signal()
    } finally {
      lock.unlock()
    }
  }

  inner class CallbackHandler(private val handlerIterator: Iterator<LoginCallbackHandler>) : AbstractHandler() {
    /**
     * Takes the first handler at once, the same one start() used for the opening URL.
     */
    private var currentHandler: LoginCallbackHandler? = handlerIterator.next()

    override fun handle(
      target: String,
      baseRequest: Request,
      request: HttpServletRequest,
      response: HttpServletResponse
    ) {
      val activeHandler = currentHandler ?: return
      try {
        // Requests to paths the active handler does not accept are left unhandled.
        if (activeHandler.canHandle(target)) {
          baseRequest.isHandled = true
          error = request.getParameter("error")
          if (error != null) {
            authFailureLandingPage?.let { response.sendRedirect(it) }
            response.flushBuffer()
            // The provider's error reaches await(): "access_denied" as a cancellation, any other as
            // an IOException.
            signalCallbackHandled(false, error)
          } else {
            if (activeHandler.handle(request, response)) {
              val user = request.getParameter("authuser")
              // authuser is optional; a missing or non-numeric value keeps the previous index.
              if (user != null && user.toIntOrNull() != null) {
                authUser = user.toInt()
              }
              var nextRedirectUrl: String? = null
              // Handlers whose getUrl returns null are skipped. The first non-null URL becomes the
              // next redirect, and its handler serves the next callback.
              while (handlerIterator.hasNext() && nextRedirectUrl == null) {
                currentHandler = handlerIterator.next()
                nextRedirectUrl = currentHandler?.getUrl("localhost", port, authUser, credential)
              }
              val redirectTo = nextRedirectUrl ?: authSuccessLandingPage
              redirectTo?.let { response.sendRedirect(it) }
              response.flushBuffer()
              // Completion is signalled only after the last step. Intermediate steps leave await()
              // waiting.
              if (nextRedirectUrl == null) {
                signalCallbackHandled(true, null)
              }
            }
          }
        }
      } catch (e: Exception) {
        // Any failure, including redirect I/O, ends the wait with its message as the error.
        signalCallbackHandled(false, e.localizedMessage ?: e.toString())
      }
    }
  }
}
