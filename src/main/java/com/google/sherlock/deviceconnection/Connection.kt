package com.google.sherlock.deviceconnection

import com.android.tools.profiler.deviceconnection.DeviceConnection
import com.google.sherlock.register.Device

/** The connection to [device]. */
fun connection(device: Device): DeviceConnection = DeviceConnectionManager.getInstance().getConnection(device.id)

/** The connection to this device. */
val Device.connection: DeviceConnection
  get() = connection(this)

/** The connection to this device. */
@JvmName("connectionOf")
fun Device.connection(): DeviceConnection = connection(this)
