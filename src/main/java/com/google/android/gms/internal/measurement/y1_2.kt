package com.google.android.gms.internal.measurement

import app.files.walk.FilePathComponents
import java.io.File

/**
 * File path helpers: the root length of a path and its split into root and segments (the forms
 * kotlin.io uses for File.toComponents, which the stdlib keeps internal).
 */
object y1_2 {

    /**
     * The length of the root of path: 1 for "/a", the server and share part for "//host/share/a",
     * up to and including the separator after a drive letter, and 0 for a relative path.
     */
    @JvmStatic
    fun k(path: String): Int {
        var first = path.indexOf(File.separatorChar, 0)
        if (first == 0) {
            if (path.length > 1 && path[1] == File.separatorChar) {
                first = path.indexOf(File.separatorChar, 2)
                if (first >= 0) {
                    first = path.indexOf(File.separatorChar, first + 1)
                    return if (first >= 0) first + 1 else path.length
                }
            }
            return 1
        }
        if (first > 0 && path[first - 1] == ':') {
            return first + 1
        }
        if (first == -1 && path.endsWith(':')) {
            return path.length
        }
        return 0
    }

    /**
     * Splits file into its root and the path segments below it: "/a/b" gives root "/" and the
     * segments "a" and "b".
     */
    @JvmStatic
    fun r(file: File): FilePathComponents {
        val path = file.path
        val rootLength = k(path)
        val root = path.substring(0, rootLength)
        val rest = path.substring(rootLength)
        val segments: List<File> =
            if (rest.isEmpty()) emptyList() else rest.split(File.separatorChar).map { File(it) }
        return FilePathComponents(segments, File(root))
    }
}
