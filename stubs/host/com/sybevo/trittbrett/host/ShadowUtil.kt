// Stands in for the native library "util" behind com.miderex.jni.Util.parse, which has no build for
// the host JVM: it hands back the firmware image from the firmware database as it is (index 1, where
// SetFirmwareAsync takes it) and decodes nothing. Registered in robolectric.properties.
package com.sybevo.trittbrett.host

import com.miderex.jni.Util
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Util::class)
class ShadowUtil {
    @Implementation
    fun parse(data: ByteArray, key: String, info: ByteArray): Array<ByteArray> = arrayOf(info, data)
}
