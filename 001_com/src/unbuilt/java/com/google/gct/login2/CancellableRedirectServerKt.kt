@file:JvmName("CancellableRedirectServerKt")

package com.google.gct.login2

import com.intellij.openapi.diagnostic.Logger

/**
 * Compared by equality in await() to tell a cancellation from other errors.
 */
internal const val REQUEST_CANCELLED_STRING = "Request cancelled."

internal val log = Logger.getInstance(CancellableRedirectServer::class.java)
