package com.google.sherlock.projectview

/**
 * Exception thrown when Sherlock custom project structure is broken.
 *
 * This moment can happen for different reasons where Sherlock relies on the usual directory structure
 * to start working.
 */
class SherlockProjectStructureException(message: String, cause: Exception? = null) : Exception(message, cause)
