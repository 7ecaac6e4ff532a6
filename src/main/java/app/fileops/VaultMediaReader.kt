package app.fileops

typealias VaultMediaReader = DocumentFileWrapper2
