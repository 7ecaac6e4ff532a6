package app.util.array

object ArrayUtils {

  val EMPTY_INT_ARRAY: IntArray = IntArray(0)
  val EMPTY_LONG_ARRAY: LongArray = LongArray(0)
  val EMPTY_OBJECT_ARRAY: Array<Any?> = arrayOfNulls(0)

  // Returns the index of value, or the inverted insertion point when it is absent.
  fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
      // ushr keeps the midpoint correct when lo + hi overflows Int. For [10, 20, 30], searching 25
      // ends with lo = 2 and returns -3.
      val mid = (lo + hi).ushr(1)
      val midValue = array[mid]
      if (midValue < value) {
        lo = mid + 1
      } else if (midValue > value) {
        hi = mid - 1
      } else {
        return mid
      }
    }
    return lo.inv()
  }

  // Returns the index of value, or the inverted insertion point when it is absent.
  fun binarySearchInt(size: Int, value: Int, array: IntArray): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
      val mid = (lo + hi).ushr(1)
      val midValue = array[mid]
      if (midValue < value) {
        lo = mid + 1
      } else if (midValue > value) {
        hi = mid - 1
      } else {
        return mid
      }
    }
    return lo.inv()
  }

  fun throwIllegalArgument(message: String): Nothing =
    throw IllegalArgumentException(message)

  fun throwIndexOutOfBounds(message: String): Nothing =
    throw IndexOutOfBoundsException(message)

  fun throwNoSuchElement(message: String): Nothing =
    throw NoSuchElementException(message)
}
