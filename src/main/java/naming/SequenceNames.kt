package naming

/**
 * generate("a", 3, 1) gives a1, a2, a3; a count of 0 gives an empty array.
 */
object SequenceNames {
    /** The numbered names prefix + start, prefix + (start + 1), ...: count of them. */
    fun generate(prefix: String, count: Int, start: Int): Array<String> = Array(count) { prefix + (start + it) }
}
