package com.velrenix.drive

import com.google.api.services.drive.model.File
import app.media3.EncodedMediaTag

// DriveFile is a wrapper around a Google Drive File object that provides convenience
// methods to get media properties from the decoded MediaTag.
class DriveFile(val driveFile: File) {

    /**
     * The tag encoded in the Description field.
     */
    val tag: EncodedMediaTag by lazy {
        // Decoded once, on first use; every tag-backed property below reads this same instance.
        EncodedMediaTag.decodeTag(driveFile.description)
    }

    /**
     * The file name on Drive.
     */
    val fileName: String by lazy { driveFile.name }

    /**
     * The orientation stored in the MediaTag.
     */
    val orientation: Int by lazy { tag.count }

    /**
     * The collection id stored in the MediaTag.
     */
    val collectionId: Int by lazy { tag.position }

    /**
     * The version id stored in the MediaTag.
     */
    val versionId: Int by lazy { tag.flags }

    /**
     * The restore path stored in the MediaTag, or null if there is none.
     */
    val restorePath: String? by lazy { tag.label }

    /**
     * If the file is a proper Media file with a MediaTag, returns the width.
     * -1 if no width property is available.
     */
    val width: Int
        get() = tag.item?.width ?: -1

    /**
     * If the file is a proper Media file with a MediaTag, returns the height.
     * -1 if no height property is available.
     */
    val height: Int
        get() = tag.item?.height ?: -1

    /**
     * The Drive file id.
     */
    val id: String
        get() = driveFile.id


    /**
     * If the file is a proper Media file with a MediaTag, returns the media size
     * from the tag, -1 otherwise.
     */
    val mediaSize: Long
        get() = tag.item?.size ?: -1L

    val lastModified: Long
        get() {
            val lastModified = tag.item?.getDateModified() ?: 0L
            // A modification time later than the device clock is reported as 0, the same as a
            // missing one. For example, a tag value one hour ahead of now reads 0.
            return if (lastModified > System.currentTimeMillis()) 0 else lastModified
        }

    val hash: ByteArray?
        get() = tag.item?.hash


    val length: Long
        get() = driveFile.getSize().toLong()

    /**
     * A missing item gives -1 here but 0 for dateDeleted, so callers must test each against its
     * own default.
     */
    val dateAdded: Long
        get() = tag.item?.dateAdded ?: -1L

    val dateDeleted: Long
        get() = tag.item?.deletedAt ?: 0L

    /**
     * Null parents become an empty list, so callers never see null.
     */
    val parents: List<String>
        get() = driveFile.parents ?: emptyList()

    val isDeleted: Boolean
        get() = driveFile.trashed
}
