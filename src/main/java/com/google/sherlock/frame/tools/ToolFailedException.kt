/*
 * An IOException that holds the tool file that failed and its error message, which is also the
 * exception message.
 */
package com.google.sherlock.frame.tools

import java.io.File
import java.io.IOException

data class ToolFailedException constructor(val tool: File, val errorMessage: String):
    IOException(errorMessage)
