package tree

import app.files.walk.WalkDirection
import traversal.FileWalkOptions
import java.io.File

/**
 * A walk of the tree under start that gives each directory's files before the directory itself,
 * so a directory is empty by the time it is reached (what deleting a tree needs).
 */
class FileTreeWalk(start: File) : FileWalkOptions(start, WalkDirection.BOTTOM_UP)
