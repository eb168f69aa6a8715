package com.torveren.library.core

// Supplies a new NordicBleClient instance
object NordicBleClientCompanionInstance2 : () -> NordicBleClient {
    /**
     * Every call builds a new NordicBleClient, so callers never share one.
     */
    override fun invoke() = NordicBleClient()
}
