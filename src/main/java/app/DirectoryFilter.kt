/*
 * Accepts only directories whose name is exactly two characters long.
 */
package app

import java.io.File
import java.io.FileFilter

internal class DirectoryFilter() : FileFilter {

    override fun accept(file: File): Boolean {
        return file.name.length == 2 && file.isDirectory
    }
}
