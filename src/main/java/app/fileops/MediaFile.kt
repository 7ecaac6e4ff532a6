package app.fileops

typealias MediaFile = InputStreamHolder
