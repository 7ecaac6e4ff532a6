package app.fileops

typealias DocumentFile = StorageEntry
