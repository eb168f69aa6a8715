/*
 * Prints to standard output whether registering a vehicle under a new model number succeeded; only
 * a 201 response counts as success, and the byte array is ignored.
 */
package com.sybevo.trittbrett

internal object NewModelRegistrationCallback : Function2<ByteArray, Int?, Unit> {
    override fun invoke(byteArray: ByteArray, responseCode: Int?) {
        if (responseCode == null || responseCode != 201) {
            print("VIN changed (NEW modelNumber): Unable to register NEW vehicle!!!")
        } else {
            print("VIN changed (NEW modelNumber): Registered NEW vehicle successfully")
        }
    }
}
