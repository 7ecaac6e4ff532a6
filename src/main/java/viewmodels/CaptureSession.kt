package viewmodels

typealias CaptureSession<VM> = androidx.lifecycle.ViewModelLazy<VM>
