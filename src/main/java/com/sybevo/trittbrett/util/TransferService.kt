/*
 * Fixed Bluetooth GATT UUIDs: one service plus the read and write characteristics looked up under
 * it.
 */
package com.sybevo.trittbrett.util

import java.util.UUID

object TransferService {
    val LEN_SERVICE_UUID: UUID = UUID.fromString("00007777-0000-1000-8000-00805F9B34FB")
    val LEN_READ_CHAR_UUID: UUID = UUID.fromString("00008888-0000-1000-8000-00805F9B34FB")
    val LEN_WRITE_CHAR_UUID: UUID = UUID.fromString("00008877-0000-1000-8000-00805F9B34FB")
}
