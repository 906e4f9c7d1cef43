/*
 * Extension helpers that hash strings and bytes to MD5 hex, keep only the digits and dots of a
 * string, and measure or empty files and directory trees. getSize feeds formatSize, and
 * clearDirectory delegates to a private recursive delete that can spare the top directory.
 */
package com.elvador.sequence.util

import java.io.File
import java.security.MessageDigest
import java.text.DecimalFormat

fun String.md5(): String = toByteArray().md5()

fun ByteArray.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    val messageDigest = md.digest(this)
    val hexString = StringBuffer()
    for (i in messageDigest.indices) {
        // Masking with 0xFF turns the signed byte into 0..255, and the padding keeps two hex
        // characters per byte (10 becomes "0a"), so the result is always 32 characters.
        var str = Integer.toHexString(0xFF and messageDigest[i].toInt())
        if (str.length < 2) str = "0$str"
        hexString.append(str)
    }
    return hexString.toString()
}

/**
 * For example, "v1.2.3b" gives "1.2.3", and a string with no digits or dots gives "0".
 */
fun String.digitsOnly(): String {
    val builder = StringBuilder()
    if (this.isNotEmpty()) {
        this.forEach { c ->
            if ((c in '0'..'9') or (c == '.')) {
                builder.append(c)
            }
        }
    }
    if (builder.isEmpty()) {
        return "0"
    }
    return builder.toString()
}

fun File.formatSize(file: File? = null): String {
    val size = (file ?: this).getSize()
    return (if (size <= 0) {
        "0 B"
    } else {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // Computes floor(log base 1024 of size): 1536 bytes gives 1 and 1536/1024 = 1.5, shown as
        // "1.5 KB".
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    })
}

/**
 * A file returns its length; a directory returns the sum over its children, and gives 0 when
 * listFiles returns null.
 */
fun File.getSize(file: File? = null): Long {
    val target = file ?: this
    return if (target.isFile) {
        target.length()
    } else {
        var size = 0L
        target.listFiles()?.forEach {
            size += getSize(it)
        }
        size
    }
}

/**
 * With deleteSelf false, the target is passed as root, so its contents are removed but the
 * directory itself stays.
 */
fun File.clearDirectory(file: File? = null, deleteSelf: Boolean = false) {
    val target = file ?: this
    deleteRecursively(
            target,
            if (deleteSelf) null else target
    )
}

// Deletes the file or directory tree, keeping the directory given as root
private fun deleteRecursively(file: File, root: File? = null) {
    if (file.exists()) {
        when {
            file.isFile -> {
                file.delete()
            }
            file.isDirectory -> {
                // Children are deleted without a root, so every nested directory is removed as
                // well.
                file.listFiles()?.forEach { deleteRecursively(it) }
                if (file != root) {
                    file.delete()
                }
            }
        }
    }
}
