package com.velrenix;

/**
 * A backed-up file as the sync sees it on the remote side; its tag carries the collection,
 * version, orientation and restore path of the vault item.
 */
public interface RemoteFile {
    String getBase64String();

    String getFileName();

    Integer getCollectionId();

    Integer getVersionId();

    Integer getOrientation();

    String getRestorePath();

    long getLastModified();

    long getLength();

    boolean isDeleted();
}
