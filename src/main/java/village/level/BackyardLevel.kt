/*
 * A VillageLevel of the BACKYARD type that passes its scale straight through.
 */
package village.level

class BackyardLevel(scale: Float) : VillageLevel(VillageLevel.LevelType.BACKYARD, scale)
