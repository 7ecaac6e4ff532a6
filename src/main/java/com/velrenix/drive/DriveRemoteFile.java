/*
 * Adapts a Drive file to RemoteFile. The name, modification time, size and trashed state come
 * straight from the Drive metadata. The collection, version, orientation and restore path come
 * from an EncodedMediaTag decoded from the file's description when the object is built.
 */
package com.velrenix.drive;

import com.velrenix.RemoteFile;
import com.google.api.services.drive.model.File;
import app.media3.EncodedMediaTag;

import java.util.ArrayList;

public class DriveRemoteFile implements RemoteFile {

    private final File driveFile;
    private final ArrayList<File> duplicates = new ArrayList<>();

    private EncodedMediaTag tag;

    public DriveRemoteFile(File driveFile) {

        this.driveFile = driveFile;
        // The description is decoded only once, here. Later getters read the decoded tag, so a
        // later change to the description has no effect on them.
        loadMetaData(driveFile);
    }

    private void loadMetaData(File driveFile) {
        String jsonWithBase64 = driveFile.getDescription();
        tag = new EncodedMediaTag(jsonWithBase64);
    }

    @Override
    public String getBase64String() {
        return tag.getBase64String();
    }

    @Override
    public String getFileName() {
        return driveFile.getName();
    }

    @Override
    public Integer getCollectionId() {
        return tag.getCollectionId();
    }

    @Override
    public Integer getVersionId() {
        return tag.getVersionId();
    }

    @Override
    public Integer getOrientation() {
        return tag.getOrientation();
    }

    @Override
    public String getRestorePath() {
        return tag.getRestorePath();
    }

    @Override
    public long getLastModified() {
        // Drive returns the modified time, the size and the trashed flag as objects (DateTime,
        // Long and Boolean). Each must be present in the fetched metadata, or the conversion to a
        // primitive type throws.
        return driveFile.getModifiedTime().getValue();
    }

    @Override
    public long getLength() {
        return driveFile.getSize();
    }

    @Override
    public boolean isDeleted() {
        return driveFile.getTrashed();
    }


    public File getDriveFile() {
        return driveFile;
    }
}
