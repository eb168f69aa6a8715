/*
 * Prints to standard output whether updating the registration of a vehicle whose model number is
 * unchanged succeeded; only a 204 response counts as success, and any other code or null counts as
 * failure.
 */
package com.sybevo.trittbrett

internal object SameModelRegistrationCallback : Function2<ByteArray, Int?, Unit> {
    override fun invoke(byteArray: ByteArray, responseCode: Int?) {
        if (responseCode == null || responseCode != 204) {
            print("VIN changed (same modelNumber): Unable to update Vehicle Registration!!!")
        } else {
            print("VIN changed (same modelNumber): Updated Vehicle Registration successfully")
        }
    }
}
