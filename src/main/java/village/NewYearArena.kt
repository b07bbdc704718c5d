/*
 * Lets village code call VillageArena NewYearArena; both names denote one type.
 */
package village

typealias NewYearArena = VillageArena
