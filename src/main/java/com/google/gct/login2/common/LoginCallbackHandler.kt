package com.google.gct.login2.common

import com.google.api.client.auth.oauth2.Credential
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

/** One step of a browser sign-in: the page it sends the browser to and the callback it takes back. */
interface LoginCallbackHandler {
  /**
   * The URL to open for this step, with its redirect URI on [host]:[port]; null skips the step.
   * [authUser] is the account index of the previous step (-1 before the first one).
   */
  fun getUrl(host: String, port: Int, authUser: Int, credential: Credential?): String?

  /** True if the callback to [target] (the request path) is this step's. */
  fun canHandle(target: String): Boolean

  /** Takes the callback; true if the step succeeded and the sign-in goes on. */
  fun handle(request: HttpServletRequest, response: HttpServletResponse): Boolean
}
