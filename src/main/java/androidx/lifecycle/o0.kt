package androidx.lifecycle

/**
 * LiveData transformations (androidx.lifecycle Transformations).
 */
object o0 {
    /**
     * The LiveData of transform applied to each value of source (Transformations.map).
     */
    @JvmStatic
    fun <X, Y> g(source: LiveData<X>, transform: (X) -> Y): LiveData<Y> = source.map(transform)
}
