/*
 * Holds a horn sound file's name, extension, optional path and creation date (construction time by
 * default), plus mutable playback progress and position.
 */
package com.sybevo.trittbrett.model

import java.util.Date

data class Horn (
    val fileName: String,
    val fileExtension: String,
    val filePath: String? = null,
    val createDate: Date? = Date(),
    var progress: Float = 0f,
    var playbackPosition: Int = 0,
)
