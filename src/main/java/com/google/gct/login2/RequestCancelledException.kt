package com.google.gct.login2

/** The sign-in was cancelled: by the user, by the provider's error callback, or by stopping the server. */
class RequestCancelledException : Exception()
