/*
 * Feature switches; comments are always enabled.
 */
package features

object Features {
    fun isCommentsEnabled(): Boolean = true
}
