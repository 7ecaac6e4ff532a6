/*
 * Path helpers built on split path components: tree deletion, the name's extension, removal of "."
 * and ".." segments, a relative path between two files, and a segment-wise prefix test. The
 * relative-path helper normalizes both sides first and compares roots before segments. The prefix
 * test compares the segments as given.
 */
package app.files.walk

import com.google.android.gms.internal.measurement.y1_2
import java.io.File
import text.StringSplitter
import tree.FileTreeWalk

// Tries to delete every file of the tree; failures don't stop the walk.
fun deleteRecursively(file: File) {
  val iterator = FileTreeIterator(FileTreeWalk(file))
  var flag = true
  while (iterator.hasNext()) {
    val deleted = iterator.next() as File
    flag = (deleted.delete() || !deleted.exists()) && flag
  }
}

/**
 * Only the last name element is searched, so dots in parent directory names don't count.
 */
val File.extension: String
  get() = StringSplitter.substringAfterLast('.', this.name, "")

// Drops "." segments and resolves ".." against the preceding segment where possible.
fun FilePathComponents.normalize(): FilePathComponents {
  val segmentList: MutableList<File> = ArrayList(this.segments.size)
  val segmentIterator = this.segments.iterator()
  while (segmentIterator.hasNext()) {
    val file = segmentIterator.next()
    val name = file.name
    if (name == ".") {
      continue
    }
    val dotDot = ".."
    if (name == dotDot) {
      // A ".." only cancels a real preceding segment. With nothing before it, or another ".."
      // there, it is kept, so "../../x" stays as is while "a/./b/../c" becomes "a/c".
      if (!segmentList.isEmpty() && segmentList.last().name != dotDot) {
        segmentList.removeAt(segmentList.size - 1)
        continue
      }
      segmentList.add(file)
      continue
    }
    segmentList.add(file)
  }
  return FilePathComponents(segmentList, this.rootDirectory)
}

fun File.relativeToOrNull(base: File): File? {
  val thisNorm = y1_2.r(this).normalize()
  val thisSegments = thisNorm.segments
  val baseNorm = y1_2.r(base).normalize()
  val baseSegments = baseNorm.segments
  val relativePathString: String?
  if (thisNorm.rootDirectory != baseNorm.rootDirectory) {
    relativePathString = null
  } else {
    val baseCount = baseSegments.size
    val thisCount = thisSegments.size
    val count = Math.min(thisCount, baseCount)
    // Number of leading segments both paths share
    var sameCount = 0
    // Segments are compared as File objects, so case sensitivity follows the platform's
    // File.equals.
    while (sameCount < count && thisSegments[sameCount] == baseSegments[sameCount]) {
      sameCount++
    }
    val sb = StringBuilder()
    // Climb out of every remaining base segment; a ".." there can't be reverted
    var baseHasDotDot = false
    // Example: this /a/b/c and base /a/d give sameCount 1, one ".." for d, then "b/c", so
    // "../b/c". Equal paths give an empty path.
    for (i in baseCount - 1 downTo sameCount) {
      if (baseSegments[i].name == "..") {
        baseHasDotDot = true
        break
      }
      sb.append("..")
      if (i != sameCount) {
        sb.append(File.separatorChar)
      }
    }
    if (baseHasDotDot) {
      relativePathString = null
    } else {
      if (sameCount < thisCount) {
        // The separator goes in only when at least one ".." was written before it.
        if (sameCount < baseCount) {
          sb.append(File.separatorChar)
        }
        thisSegments.drop(sameCount).joinTo(sb, File.separator)
      }
      relativePathString = sb.toString()
    }
  }
  return if (relativePathString != null) File(relativePathString) else null
}

fun File.startsWith(other: File): Boolean {
  val thisComponents = y1_2.r(this)
  val thisSegments = thisComponents.segments
  val otherComponents = y1_2.r(other)
  val otherSegments = otherComponents.segments
  val startsWith: Boolean
  // Whole segments are compared, so /foo/barbaz doesn't start with /foo/bar.
  if (thisComponents.rootDirectory != otherComponents.rootDirectory || thisSegments.size < otherSegments.size) {
    startsWith = false
  } else {
    startsWith = thisSegments.subList(0, otherSegments.size) == otherSegments
  }
  return startsWith
}
