package util

/** The array's current element: its first. */
fun <T> Array<T>.current(): T = first()
