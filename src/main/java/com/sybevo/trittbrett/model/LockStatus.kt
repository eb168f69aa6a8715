/*
 * Lock state with three values: lock, unlock and unknown.
 */
package com.sybevo.trittbrett.model

enum class LockStatus {
    lock,
    unlock,
    unknown
}
