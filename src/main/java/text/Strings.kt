package text

/**
 * Examples: 7 gives "07", 123 stays "123", and -5 stays "-5".
 */
object Strings {
    /** The number with at least two digits, as sound names number their takes ("01"). */
    fun format(number: Int): String = number.toString().padStart(2, '0')
}
