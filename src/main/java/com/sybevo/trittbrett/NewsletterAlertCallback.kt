/*
 * Passes each Boolean it receives straight on to the wrapped lambda.
 */
package com.sybevo.trittbrett

internal class NewsletterAlertCallback(private val callback: (Boolean) -> Unit) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        callback(result)
    }
}
