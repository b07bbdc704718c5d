/*
 * A VillageLevel of the ROAD type that passes its scale straight through.
 */
package village.level

class RoadLevel(scale: Float) : VillageLevel(VillageLevel.LevelType.ROAD, scale)
