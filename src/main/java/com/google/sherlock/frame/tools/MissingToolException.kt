package com.google.sherlock.frame.tools

import java.io.File
import java.io.IOException

/**
 * This is an exception that is thrown when trying to access a tool that is not
 * found on the system.
 */
data class MissingToolException(val tool: File): IOException("Tool '$tool' was not found.")
