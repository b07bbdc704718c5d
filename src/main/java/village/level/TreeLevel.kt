/*
 * A VillageLevel of the TREE type that passes its scale straight through.
 */
package village.level

class TreeLevel(scale: Float) : VillageLevel(VillageLevel.LevelType.TREE, scale)
