package com.torveren.library.help

import java.util.UUID

/**
 * The controller's two GATT services: CMD carries AT commands, DATA carries the register, monitor
 * and firmware frames. Each has a TX characteristic the app writes and an RX characteristic that
 * notifies.
 */
object Constant {
    val CMD_SERVICE: UUID = UUID.fromString("5a590100-3c2e-4d8b-9f61-7a2c4e0b1d35")
    val AT_TX: UUID = UUID.fromString("5a590101-3c2e-4d8b-9f61-7a2c4e0b1d35")
    val AT_RX: UUID = UUID.fromString("5a590102-3c2e-4d8b-9f61-7a2c4e0b1d35")
    val DATA_SERVICE: UUID = UUID.fromString("5a590200-3c2e-4d8b-9f61-7a2c4e0b1d35")
    val DATA_TX: UUID = UUID.fromString("5a590201-3c2e-4d8b-9f61-7a2c4e0b1d35")
    val DATA_RX: UUID = UUID.fromString("5a590202-3c2e-4d8b-9f61-7a2c4e0b1d35")
}
