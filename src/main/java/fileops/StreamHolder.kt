package fileops

typealias StreamHolder = app.fileops.InputStreamHolder
