/*
 * Reacts to the result of a lock code entry by sending the matching lock or unlock command to the
 * scooter. It acts only on success with a non-null code. The dashboard's scooterModel lockStatus
 * picks the direction, and isLockable picks between commands generated from the code and fixed hex
 * strings. When no direct GATT link is ready, it falls back to the isConnectedZYD path and Core
 * parameters.
 */
package com.sybevo.trittbrett

import com.sybevo.trittbrett.model.LockStatus
import com.sybevo.trittbrett.util.decodeHex
import com.torveren.library.Core

internal class LockCodeResultHandler(private val dashboard: DashboardFragment) : Function3<Boolean, String?, Boolean, Unit> {
    override fun invoke(
        success: Boolean,
        lockCode: String?,
        isReset: Boolean,
    ) {
        // Sends the lock, unlock or reset command matching the current lock status
        if (lockCode != null && success) {
            // A reset code is stored through the activity first. If mActivity is null this step is
            // skipped and the commands are still sent.
            if (isReset) {
                dashboard.mActivity?.storeLockCode(lockCode)
            }
            // A lock status leads to unlocking and an unlock status leads to locking; any other
            // status sends nothing.
            when (dashboard.scooterModel.lockStatus) {
                LockStatus.lock -> {
                    if (dashboard.scooterModel.isLockable) {
                        // For a reset, reset data is written at once and unlock data follows 2000
                        // ms later through the handler; the delayed block checks only
                        // writeCharacteristic again.
                        if (isReset) {
                            // Without a ready GATT link, only isConnectedZYD() is called and its
                            // result is not used.
                            if (dashboard.device != null && dashboard.writeCharacteristic != null && dashboard.isConnected()) {
                                dashboard.scooterModel.generateResetData("1234")?.let {
                                    dashboard.writeCharacteristicValue(
                                        dashboard.writeCharacteristic!!, it
                                    )
                                }
                                dashboard.handler.postDelayed({
                                    dashboard.scooterModel.generateUnlockData("1234")?.let {
                                        if (dashboard.writeCharacteristic != null)
                                            dashboard.writeCharacteristicValue(
                                                dashboard.writeCharacteristic!!, it
                                            )
                                    }
                                }, 2000L)
                            } else
                                dashboard.isConnectedZYD()
                        } else {
                            if (dashboard.device != null && dashboard.writeCharacteristic != null && dashboard.isConnected()) {
                                // If a generate method returns null, nothing is written.
                                dashboard.scooterModel.generateUnlockData(lockCode)?.let {
                                    dashboard.writeCharacteristicValue(
                                        dashboard.writeCharacteristic!!, it
                                    )
                                }
                            } else
                                dashboard.isConnectedZYD()
                        }
                    } else {
                        // Non-lockable models send the stored unlockString decoded from hex.
                        // Without a GATT link, a true isConnectedZYD sets base parameter 6 to true
                        // on Core.
                        if (dashboard.device != null && dashboard.writeCharacteristic != null && dashboard.isConnected()) {
                            dashboard.writeCharacteristicValue(
                                dashboard.writeCharacteristic!!, dashboard.scooterModel.unlockString.decodeHex()
                            )
                        } else if (dashboard.isConnectedZYD()) {
                            Core.instance.setBaseParams(pos = 6, value = true)
                        }
                    }
                }
                LockStatus.unlock -> {
                    if (dashboard.device != null && dashboard.writeCharacteristic != null && dashboard.isConnected()) {
                        // Lockable models get a command built from the entered code; other models
                        // get the fixed lockString.
                        val cmd = if (dashboard.scooterModel.isLockable)
                            dashboard.scooterModel.generateLockData(lockCode)
                        else
                            dashboard.scooterModel.lockString.decodeHex()

                        cmd?.let {
                            dashboard.writeCharacteristicValue(
                                dashboard.writeCharacteristic!!, it
                            )
                        }
                    } else if (dashboard.isConnectedZYD() && !dashboard.scooterModel.isLockable) {
                        // Only non-lockable models take this path, so lockable models without a
                        // GATT link get no lock command.
                        Core.instance.setBaseParams(pos = 6, value = false)
                    }
                }
                else -> {}
            }
        }
    }
}
