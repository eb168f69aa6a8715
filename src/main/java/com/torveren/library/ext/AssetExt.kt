package com.torveren.library.ext

import android.content.res.AssetManager
import java.io.File

/**
 * Copies the asset name over file, making its folders first.
 */
fun AssetManager.copyAssetsFile(name: String, file: File) {
    file.parentFile?.mkdirs()
    open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
}
