package model

import com.castsdk.device.ConnectableDevice

/**
 * Posted on the event bus: a TV to connect to (pending: the poster waits for it to be ready),
 * or a request to show the keypad sheet.
 */
class DeviceEvent @JvmOverloads constructor(
    @JvmField val device: ConnectableDevice?,
    @JvmField val pending: Boolean,
    @JvmField val showKeypad: Boolean = false
)
