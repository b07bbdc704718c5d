package townhall

import app.prop.PropActor

/** The town hall, behind the street. */
class TownHall(name: String) : PropActor(name, 310f)
