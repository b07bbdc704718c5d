package util

/** The array's current element: its first. */
fun <T> Array<T>.current(): T = first()

/** A random element of the array, or null when it is empty. */
fun <T> Array<T>.randomItem(): T? = randomOrNull()
