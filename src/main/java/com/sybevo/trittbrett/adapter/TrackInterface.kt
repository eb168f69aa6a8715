/*
 * A single callback through which a track list reports a delete request for a row position.
 */
package com.sybevo.trittbrett.adapter

interface TrackInterface {
	fun deleteTapped(position: Int)
}
