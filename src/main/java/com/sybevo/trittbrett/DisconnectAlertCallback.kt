/*
 * Forwards each Boolean it receives unchanged to the wrapped callback lambda.
 */
package com.sybevo.trittbrett

internal class DisconnectAlertCallback(private val callback: (Boolean) -> Unit) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        callback(result)
    }
}
