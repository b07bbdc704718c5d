package house

/** The front of a house: the windows its art has, named in the order they are added. */
class Facade(val house: HouseActor) {
    private val windows = ArrayList<Window>()

    /**
     * The facade itself, so calls can be chained.
     */
    fun windows(): Facade = this

    fun windowList(): List<Window> = windows

    /**
     * Front, side and grouped windows all go through here: the list keeps the order of naming, and
     * the wall is not recorded.
     */
    fun addWindow(name: String): Window = Window(house, name).also { windows.add(it) }

    /** A window on the street side. */
    fun addFrontWindow(name: String): Window = addWindow(name)

    /** A window on the house's side wall. */
    fun addSideWindow(name: String): Window = addWindow(name)

    /** A group of windows that belong together, such as one room's. */
    fun createGroup(): MutableList<Window> = ArrayList()

    fun addWindowTo(group: MutableList<Window>, name: String): Window = addWindow(name).also { group.add(it) }
}

/** A window of a house's facade; a decorated one has a flower box under it. */
class Window(val house: HouseActor, val name: String) {
    var decorated = false
}
