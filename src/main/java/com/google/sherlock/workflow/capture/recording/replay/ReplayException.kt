package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.register.Device

/**
 * Exception thrown while replaying trace.
 *
 * @param message the message to be displayed
 * @param device the device where the replay happened
 */
data class ReplayException(override val message: String, val device: Device? = null) :
  Exception(message)
