package ranges

typealias IdRange = IntRange

typealias ItemRange = IntRange
