package cardmodel

import rs.core.event.ValueSignal

/** What a landscape is bound to: the choices, the one selected, and whether the dialog shows. */
class BindingDialogViewModel(val title: String, val items: List<Item>) {
    class Item(val id: String, val label: String)

    val show = ValueSignal<Boolean?>(false)
    /**
     * items must not be empty, because first() throws on an empty list.
     */
    val selectedId = ValueSignal<String?>(items.first().id)

    /**
     * A selected id matching no item falls back to the first item.
     */
    fun findSelectedItem(): Item = items.firstOrNull { it.id == selectedId.value } ?: items.first()
}
