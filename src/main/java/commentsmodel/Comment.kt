package commentsmodel

/** A comment on a landscape; [parentHex] names the comment it replies to. */
class Comment(val hex: String, val author: Author, val text: String, val parentHex: String? = null) {
    /**
     * Only the author's display name is kept.
     */
    class Author(val name: String)
}
