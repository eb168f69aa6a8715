/*
 * Splits the bytes gathered in the shared DataBuffer into whole messages and hands each one to the
 * registered InternalListener. subCmd reads the command store and matches text replies by their
 * leading keyword and fixed length. subData reads the data store, sizes binary frames by their
 * first two bytes and checks a Modbus CRC16 stored low byte first. Each call does at most one step
 * at the head of its buffer: emit one message, drop bytes that cannot start one, or return false
 * when it has to wait. A return of true means the buffer changed, so calling again may yield more,
 * while Config.isCustomHead is read on every call to pick the frame head bytes.
 */
package com.torveren.library.core

import com.torveren.library.ext.readUInt16BE
import com.torveren.library.help.CRC16
import com.torveren.library.myenum.DataType

class SubPackageOnce {

    /**
     * Holds two separate stores, read through getAllCmd and getAllData; the methods here remove
     * bytes only from the front of them.
     */
    private val dataBuffer = DataBuffer.instance

    companion object {
        /**
         * Built on first access under a lock, so concurrent first callers all get the same object.
         */
        val instance: SubPackageOnce by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SubPackageOnce()
        }
    }

    /**
     * Receives each split message with its DataType; while it is null, messages are still removed
     * from the buffer and dropped.
     */
    private var listener: InternalListener? = null

    /**
     * Tells whether a byte can open a frame in the current head mode: the escape or monitor head
     * when Config.isCustomHead is set, otherwise 0xAB or 0x01. The resync scans in subData use it
     * to find where to cut.
     */
    private fun isInArray(data: Byte): Boolean {

        if(Config.isCustomHead){

            if(data == Config.customHeadEsc) return true
            if(data == Config.customHeadMonitor) return true

        }else{

            if(data == 0xAB.toByte()) return true
            if(data == 0x01.toByte()) return true

        }
        return false

    }


    fun setListener(listener: InternalListener?) {
        this.listener = listener
    }


    /**
     * Tries to take one text reply from the front of the command store. Returns true after
     * emitting a reply or dropping one unknown byte, and false when fewer than 4 bytes are held or
     * a known keyword is there but its full length hasn't arrived.
     */
    fun subCmd(): Boolean {
        val cmdArray = dataBuffer.getAllCmd()

        val cmdSize = dataBuffer.getCmdSize()

        // A command response needs at least 4 bytes
        if(cmdSize >= 4){

            var endIndex = -1
            // The buffer is decoded as text and a keyword counts only at its start, where takeCmd
            // cuts; bytes before a reply are dropped one at a time below.
            val cmd = String(cmdArray, Charsets.UTF_8)

            // Each keyword has a fixed total length, and an ERR reply is the keyword plus one
            // byte, e.g. ERR+AT is 6 characters and takes 7 bytes. Holding fewer bytes resets
            // endIndex to -1 so the call waits.
            if(cmd.startsWith("ERR+AT")){
                endIndex = 7

                if(dataBuffer.getCmdSize() < endIndex){

                    endIndex = -1

                }

            }else if(cmd.startsWith("ERR+PWD") && !cmd.startsWith("ERR+PWDM")){

                // ERR+PWD is also a prefix of ERR+PWDM, so the exclusion above sends the longer
                // keyword to its own 9-byte branch.
                endIndex = 8

                if(dataBuffer.getCmdSize() < endIndex){
                    endIndex = -1
                }

            }else if(cmd.startsWith("ERR+BAUD")){
                endIndex = 9
                if(dataBuffer.getCmdSize() < endIndex){

                    endIndex = -1

                }
            }else if(cmd.startsWith("ERR+NAME")){
                endIndex = 9
                if(dataBuffer.getCmdSize() < endIndex){

                    endIndex = -1

                }

            }else if(cmd.startsWith("ERR+PWDM")){

                endIndex = 9
                if(dataBuffer.getCmdSize() < endIndex){

                    endIndex = -1

                }

            }else if(cmd.startsWith("OK+PWD") && !cmd.startsWith("OK+PWDM")){

                // OK+PWD takes 8 bytes, two past its 6 characters; OK+PWDM is excluded above and
                // takes 15.
                endIndex = 8
                if(dataBuffer.getCmdSize() < endIndex){

                    endIndex = -1

                }

            }else if(cmd.startsWith("OK+BAUD") ){

                // OK+BAUD takes its 7 characters plus 3 more bytes.
                endIndex = 10
                if(dataBuffer.getCmdSize() < endIndex){

                    endIndex = -1

                }

            }else if(cmd.startsWith("OK+NAME")){

                endIndex = 10
                if(dataBuffer.getCmdSize() < endIndex){

                    endIndex = -1

                }else{
                    // Once at least 10 bytes are held, every byte in the command store is taken,
                    // so bytes that arrived after the reply go out with it.
                    endIndex = dataBuffer.getCmdSize()
                }

            }else if(cmd.startsWith("OK+PWDM")){

                // OK+PWDM takes 15 bytes, 8 past its keyword.
                endIndex = 15
                if(dataBuffer.getCmdSize() < endIndex){

                    endIndex = -1

                }

            }else if(cmd.startsWith("ERR+PARA")){
                endIndex = 9

                if(dataBuffer.getCmdSize() < endIndex){

                    endIndex = -1

                }

            } else{
                // Unknown response: drop one byte and try again
                dataBuffer.releaseCmd(1)
                return true
            }


            // A known keyword whose full length hasn't arrived; nothing is removed, so a later
            // call retries once more bytes are in.
            if(endIndex <= 0){

                return false

            }

            // Removes endIndex bytes from the front; an empty result is not passed on but still
            // counts as progress.
            val sub = dataBuffer.takeCmd(endIndex)
            if(sub.isNotEmpty()){
                listener?.onMessageResponseClient(sub, DataType.Cmd)
            }

            return true

        }
        return false
    }

    /**
     * Tries to take one binary frame from the front of the data store. The first byte selects
     * escape or monitor head and the second picks the length rule. A CRC mismatch drops one byte,
     * so the next call looks for a frame one byte later. Returns false when fewer than 4 bytes are
     * held or the frame is still incomplete.
     */
    fun subData(): Boolean {

        val dataArray = dataBuffer.getAllData()

        val dataSize = dataBuffer.getDataSize()

        // A data frame needs at least 4 bytes
        if(dataSize >= 4){

            var endIndex = -1
            var crc = 0

            // Frame heads configured by the user
            if(Config.isCustomHead){

                // Custom mode follows the same rules as the default branch below, with the
                // configured head bytes in place of 0x01 and 0xAB.
                when(dataArray[0]){

                    Config.customHeadEsc -> {

                        when(dataArray[1]){
                            0x03.toByte(),  0x07.toByte(), 0x08.toByte(), 0x17.toByte()->{
                                // Byte 4 is the payload count, read unsigned through a leading
                                // zero byte so 0xFF gives 255; the total is bytes 0 to 4, the
                                // payload and 2 CRC bytes. E.g. a count of 4 gives endIndex 11,
                                // and the CRC of bytes 0 to 8 is compared with byte 9 (low) and
                                // byte 10 (high).
                                endIndex = byteArrayOf(0x00.toByte(), dataArray[4]).readUInt16BE() + 7
                                if(dataBuffer.getDataSize() >= endIndex){

                                    crc = CRC16.MODBUS(dataArray, 0, endIndex - 2)
                                    if(dataArray[endIndex - 2] != crc.toByte() || dataArray[endIndex - 1] != (crc shr 8).toByte()){
                                        dataBuffer.release(1)
                                        return true
                                    }

                                }else{
                                    // Not all bytes are in yet; -1 makes the final check return
                                    // false.
                                    endIndex = -1
                                }


                            }

                            // Fixed 8-byte frame of 6 bytes plus CRC; with fewer than 8 bytes
                            // held, endIndex stays -1 and the call waits.
                            0x10.toByte() ,0x50.toByte()-> {

                                if(dataBuffer.getDataSize() >= 8){
                                    crc = CRC16.MODBUS(dataArray, 0, 6)
                                    if(dataArray[6] == crc.toByte() && dataArray[7] == (crc shr 8).toByte()){
                                        endIndex = 8
                                    }else{
                                        dataBuffer.release(1)
                                        return true
                                    }
                                }

                            }

                            // Fixed 5-byte frame of 3 bytes plus CRC.
                            0x83.toByte(), 0x87.toByte(), 0x88.toByte(), 0x90.toByte(),0x97.toByte()-> {

                                if(dataBuffer.getDataSize() >= 5){
                                    crc = CRC16.MODBUS(dataArray, 0, 3)
                                    if(dataArray[3] == crc.toByte() && dataArray[4] == (crc shr 8).toByte()){
                                        endIndex = 5
                                    }else{
                                        dataBuffer.release(1)
                                        return true
                                    }
                                }

                            }

                            else -> {

                                // Any other second byte means a 4-byte frame of 2 bytes plus CRC;
                                // no length check is needed because the size check above already
                                // guarantees 4 bytes.
                                crc = CRC16.MODBUS(dataArray, 0, 2)
                                if(dataArray[2] == crc.toByte() && dataArray[3] == (crc shr 8).toByte()){
                                    endIndex = 4

                                }else{

                                    dataBuffer.release(1)
                                    return true

                                }

                            }

                        }

                    }
                    Config.customHeadMonitor -> {

                        // The monitor frame is always 25 bytes, so it waits until all of them are
                        // held.
                        if(dataBuffer.getDataSize() >= 25){
                            // Monitor frame: 23 bytes followed by a Modbus CRC16
                            crc = CRC16.MODBUS(dataArray, 0, 25 - 2)
                            if(dataArray[25 - 2] == crc.toByte() && dataArray[25 - 1] == (crc shr 8).toByte()){
                                endIndex = 25

                            }else{
                                // CRC mismatch
                                dataBuffer.release(1)
                                return true
                            }

                        }

                    }
                    else -> {

                        // Unknown first byte. With 25 bytes or fewer held, nothing is removed and
                        // false is returned. Past that, the scan drops everything before the first
                        // byte isInArray accepts, ignoring the last byte. If no such byte is
                        // found, the bytes stay and false is returned.
                        if(dataBuffer.getDataSize() > 25){

                            // Skip ahead to the next possible frame head
                            for(index in 0 until dataBuffer.getDataSize() - 1){
                                if(isInArray(dataArray[index])){

                                    // Releasing at least one byte means a true return always
                                    // follows a change to the buffer.
                                    dataBuffer.release(if(index == 0) 1 else index)
                                    return true

                                }

                            }

                        }

                    }

                }


            }else{
                // Default frame heads

                when(dataArray[0]){

                    0x01.toByte() -> {
                        when(dataArray[1]){
                            0x03.toByte(),  0x07.toByte(), 0x08.toByte(), 0x17.toByte()->{
                                // Same variable-length rule as the custom branch, with payload
                                // count at byte 4 and endIndex = count + 7.
                                endIndex = byteArrayOf(0x00.toByte(), dataArray[4]).readUInt16BE() + 7
                                if(dataBuffer.getDataSize() >= endIndex){

                                    crc = CRC16.MODBUS(dataArray, 0, endIndex - 2)
                                    if(dataArray[endIndex - 2] != crc.toByte() || dataArray[endIndex - 1] != (crc shr 8).toByte()){
                                        dataBuffer.release(1)
                                        return true
                                    }

                                }else{
                                    endIndex = -1
                                }


                            }
                            0x10.toByte() ,0x50.toByte()-> {

                                if(dataBuffer.getDataSize() >= 8){

                                    crc = CRC16.MODBUS(dataArray, 0, 6)
                                    if(dataArray[6] == crc.toByte() && dataArray[7] == (crc shr 8).toByte()){
                                        endIndex = 8
                                    }else{
                                        dataBuffer.release(1)
                                        return true
                                    }

                                }

                            }

                            0x83.toByte(), 0x87.toByte(), 0x88.toByte(), 0x90.toByte(),0x97.toByte()-> {

                                if(dataBuffer.getDataSize() >= 5){

                                    crc = CRC16.MODBUS(dataArray, 0, 3)
                                    if(dataArray[3] == crc.toByte() && dataArray[4] == (crc shr 8).toByte()){
                                        endIndex = 5
                                    }else{
                                        dataBuffer.release(1)
                                        return true
                                    }

                                }

                            }

                            else -> {

                                crc = CRC16.MODBUS(dataArray, 0, 2)
                                if(dataArray[2] == crc.toByte() && dataArray[3] == (crc shr 8).toByte()){
                                    endIndex = 4

                                }else{

                                    dataBuffer.release(1)
                                    return true

                                }

                            }

                        }

                    }
                    // Same 25-byte monitor check as the custom branch, with 0xAB as the head.
                    0xAB.toByte() -> {
                        if(dataBuffer.getDataSize() >= 25){
                            // Monitor frame: 23 bytes followed by a Modbus CRC16
                            crc = CRC16.MODBUS(dataArray, 0, 25 - 2)
                            if(dataArray[25 - 2] == crc.toByte() && dataArray[25 - 1] == (crc shr 8).toByte()){
                                endIndex = 25

                            }else{
                                // CRC mismatch
                                dataBuffer.release(1)
                                return true
                            }

                        }

                    }
                    else -> {

                        // Same resync scan as the custom branch, using the default heads through
                        // isInArray.
                        if(dataBuffer.getDataSize() > 25){

                            // Skip ahead to the next possible frame head
                            for(index in 0 until dataBuffer.getDataSize() - 1){
                                if(isInArray(dataArray[index])){

                                    dataBuffer.release(if(index == 0) 1 else index)
                                    return true

                                }

                            }

                        }

                    }

                }

            }


            // Catches every path that found no complete frame, such as a known head still short of
            // its length, and leaves the buffer untouched.
            if(endIndex <= 0 || endIndex >  dataBuffer.getDataSize()){

                return false

            }

            // Removes exactly one frame; the bytes behind it stay for the next call.
            val data = dataBuffer.take(endIndex)

            listener?.onMessageResponseClient(data, DataType.Data)

            return true

        }
        return false
    }
}
