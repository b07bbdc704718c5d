package geom

/** A three-component world vector: the landscape's [Transform]. */
typealias Vector3 = Transform
