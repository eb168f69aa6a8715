package com.torveren.library.core

/**
 * Received bytes not yet cut into replies: the DATA buffer and the CMD (AT) buffer. The clients
 * append notifications, SubPackageOnce takes whole frames from the front or releases bytes it skips,
 * and init empties both before each send.
 */
class DataBuffer {

    companion object {
        val instance: DataBuffer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DataBuffer() }
    }

    private var data = ByteArray(0)
    private var cmd = ByteArray(0)

    @Synchronized
    fun init() {
        data = ByteArray(0)
        cmd = ByteArray(0)
    }

    @Synchronized
    fun append(bytes: ByteArray) {
        data += bytes
    }

    /** A copy of the buffered DATA bytes. */
    @Synchronized
    fun getAllData(): ByteArray = data.copyOf()

    @Synchronized
    fun getDataSize(): Int = data.size

    /** Removes the first length bytes and returns them. */
    @Synchronized
    fun take(length: Int): ByteArray {
        val head = data.copyOfRange(0, length)
        data = data.copyOfRange(length, data.size)
        return head
    }

    /** Drops the first length bytes. */
    @Synchronized
    fun release(length: Int) {
        data = data.copyOfRange(length, data.size)
    }

    @Synchronized
    fun appendCmd(bytes: ByteArray) {
        cmd += bytes
    }

    @Synchronized
    fun getAllCmd(): ByteArray = cmd.copyOf()

    @Synchronized
    fun getCmdSize(): Int = cmd.size

    @Synchronized
    fun takeCmd(length: Int): ByteArray {
        val head = cmd.copyOfRange(0, length)
        cmd = cmd.copyOfRange(length, cmd.size)
        return head
    }

    @Synchronized
    fun releaseCmd(length: Int) {
        cmd = cmd.copyOfRange(length, cmd.size)
    }
}
