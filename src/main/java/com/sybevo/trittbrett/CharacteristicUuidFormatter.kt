/*
 * Turns a GATT characteristic into its UUID string; as a Function1 it can be passed wherever such
 * a mapping lambda is expected, such as joinToString's transform.
 */
package com.sybevo.trittbrett

import android.bluetooth.BluetoothGattCharacteristic

internal object CharacteristicUuidFormatter : Function1<BluetoothGattCharacteristic, CharSequence> {
    override fun invoke(characteristic: BluetoothGattCharacteristic): CharSequence {
        return characteristic.uuid.toString()
    }
}
