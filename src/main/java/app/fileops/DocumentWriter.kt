package app.fileops

typealias DocumentWriter = ObscuredFileWriter
