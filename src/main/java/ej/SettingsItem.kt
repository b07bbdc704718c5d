/*
 * A row of a settings list: an id, a title and an optional summary.
 */
package ej

class SettingsItem(val id: Int, val title: String, val summary: String?)
