/*
 * Supplies 256×256 map tiles from a CyclOSM tile server for a Google Maps tile overlay, building
 * each tile URL from the zoom, x and y values.
 */
package com.sybevo.trittbrett

import com.google.android.gms.maps.model.UrlTileProvider

import java.net.MalformedURLException
import java.net.URL

class OsmTileProvider : UrlTileProvider(256, 256) {

    override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
        val hostname = "a.tile-cyclosm.openstreetmap.fr"
        val path = "cyclosm"
        val url = "https://$hostname/$path/$zoom/$x/$y.png"
        // Returns null, which the map treats as no tile, for zoom levels outside 13 to 19; for
        // example, zoom 12 gives null. The x and y values are not range-checked.
        return if (!checkTileExists(x, y, zoom)) null else try {
            URL(url)
        } catch (e: MalformedURLException) {
            // A MalformedURLException is rethrown as an AssertionError rather than returned as
            // null.
            throw AssertionError(e)
        }
    }

    companion object {
        private const val MIN_ZOOM = 13
        private const val MAX_ZOOM = 19


        private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
            return zoom in MIN_ZOOM..MAX_ZOOM
        }
    }
}
