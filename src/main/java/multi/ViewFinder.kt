package multi

typealias ViewFinder = androidx.viewbinding.ViewBindings
