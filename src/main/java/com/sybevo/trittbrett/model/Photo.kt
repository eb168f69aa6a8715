/*
 * Holds a photo's optional description, map coordinate and bitmap, with a lowercase random UUID as
 * its default id.
 */
package com.sybevo.trittbrett.model

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng
import java.util.UUID

data class Photo(
    var photoId: String = UUID.randomUUID().toString().lowercase(),
    var photoDescription: String? = null,
    var coordinate: LatLng? = null,
    var bitmap: Bitmap? = null,
)
