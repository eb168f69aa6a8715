package com.sybevo.trittbrett

private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
private const val SECRET_PREFS_FILENAME = "secret_shared_prefs"

//Permission codes
private const val BLUETOOTH_PERMISSION_REQUEST_CODE = 1
private const val LOCATION_PERMISSION_REQUEST_CODE = 2
private const val AUDIO_PERMISSION_REQUEST_CODE = 3

/**
 * Request codes must stay distinct so each permission result maps back to its request.
 */
private const val MULTIPLE_PERMISSIONS_REQUEST_CODE = 101
