/*
 * Each row class here passes its own constant to ListItem, so a list adapter can choose a row's
 * layout from its type alone.
 */
package ej

/** Row types of the current-weather settings list. */
object ItemType {
    const val TYPE_HEADER = 0
    const val TYPE_PROVIDER = 1
    const val TYPE_STATION = 2
    const val TYPE_LOADING = 3
    const val TYPE_ERROR = 4
    const val TYPE_EMPTY = 5
}

/**
 * The type is fixed at construction and never changes.
 */
open class ListItem(val type: Int)

class HeaderItem(val title: String) : ListItem(ItemType.TYPE_HEADER)

class ProviderItem(val id: String, val name: String, val premium: Boolean) : ListItem(ItemType.TYPE_PROVIDER)

class StationItem(val id: String, val name: String, val distanceKm: Float) : ListItem(ItemType.TYPE_STATION)

class ErrorItem(val retryText: String, val text: String) : ListItem(ItemType.TYPE_ERROR)

class EmptyItem(val text: String) : ListItem(ItemType.TYPE_EMPTY)
