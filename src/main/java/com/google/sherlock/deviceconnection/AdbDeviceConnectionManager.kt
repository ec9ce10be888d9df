package com.google.sherlock.deviceconnection

import com.android.adblib.DeviceInfo
import com.android.adblib.DeviceState
import com.android.adblib.connectedDevicesTracker
import com.android.tools.profiler.deviceconnection.AdbDeviceConnection
import com.android.tools.profiler.deviceconnection.DeviceConnection
import com.google.sherlock.deviceconnection.adb.AdbLibApplicationService
import com.google.sherlock.register.Device
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class AdbDeviceConnectionManager : DeviceConnectionManager {

    private val connections = ConcurrentHashMap<String, DeviceConnection>()

    /**
     * One connection per device id is created on first request and reused after. It keeps the
     * session current at creation.
     */
    override fun getConnection(deviceId: String): DeviceConnection = connections.computeIfAbsent(deviceId) {
        AdbDeviceConnection(it, AdbLibApplicationService.getInstance().session)
    }

    override fun devicesFlow(scope: CoroutineScope): Flow<Map<String, Device>> {
        val adbLib = AdbLibApplicationService.getInstance()
        // A plain flow rather than a StateFlow with an empty start value, so the first map a
        // collector sees is the tracked one and not a stand-in for "no devices".
        return adbLib.isReady().flatMapLatest { isReady ->
            if (!isReady) {
                flowOf(emptyMap())
            } else {
                adbLib.session.connectedDevicesTracker
                    .connectedDevices
                    .transformLatest { deviceList ->
                        // Short circuit if list of devices is empty
                        val devicesFlow: Flow<Map<String, Device>> = if (deviceList.isEmpty()) {
                            // A combine over no flows never emits, so this empty map is what tells
                            // collectors the last device went away.
                            flowOf(emptyMap())
                        } else {
                            // Transforming a flow of devices into a flow of map of devices
                            // Use deviceInfoFlow to update device list if there is any info change
                            val deviceFlows = deviceList.map { connectedDevice ->
                                connectedDevice.deviceInfoFlow.map { deviceInfo ->
                                    mapDevice(deviceInfo.serialNumber, deviceInfo)
                                }
                            }
                            // combine waits until every device flow has emitted once, then
                            // re-emits on any info change. associateBy keeps the last device when
                            // two share an id.
                            combine(deviceFlows) { devices -> devices.associateBy { it.id } }
                        }
                        emitAll(devicesFlow)
                    }
            }
        }
    }

    private fun mapDevice(serialNumber: String, info: DeviceInfo): Device {
        val status = when (info.deviceState) {
            DeviceState.ONLINE -> Device.Status.ONLINE
            DeviceState.OFFLINE -> Device.Status.OFFLINE
            DeviceState.UNAUTHORIZED -> Device.Status.UNAUTHORIZED
            else -> Device.Status.UNKNOWN
        }
        // Underscores in the model become spaces, so "Pixel_7" becomes "Pixel 7". A null model
        // stays null.
        return Device(serialNumber, status, info.model?.replace('_', ' '))
    }

    override fun isReady(): Flow<Boolean> = AdbLibApplicationService.getInstance().isReady()
}
