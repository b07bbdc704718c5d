package app.village.firstline

import house.HouseActor

/** The first line's houses 0 to 3: their art names no windows or door. */
class FirstLineHouse0(path: String, direction: Float) : HouseActor(path, direction)

/**
 * Houses 1 to 3 add nothing to HouseActor and differ from each other only by their class.
 */
class FirstLineHouse1(path: String, direction: Float) : HouseActor(path, direction)

class FirstLineHouse2(path: String, direction: Float) : HouseActor(path, direction)

class FirstLineHouse3(path: String, direction: Float) : HouseActor(path, direction)
