/*
 * Mutable record of a file's name, extension and path, with createDate set to the moment the
 * instance is built.
 */
package com.sybevo.trittbrett.util

import java.nio.file.Path
import java.util.Date

data class MyFile(
    var fileName: String? = null,

    var fileExtension: String? = null,

    var filePath: Path? = null,

    var createDate: Date = Date()
) {
    constructor(fileName: String?, fileExtension: String?, filePath: Path?) : this() {
        this.fileName = fileName
        this.fileExtension = fileExtension
        this.filePath = filePath
    }
}
