package village

import landscape.spine.SpineActor

/** The village's animals that grandpa looks after: its chickens. */
class VillageAnimals(private val arena: VillageArena) {
    /** An animal and its breed. */
    class Animal(val actor: SpineActor, private val breed: Int?) {
        fun getBreed(): Int? = breed
    }

    /**
     * Each call wraps every chicken in a new Animal, whose breed is always CHICKEN.
     */
    fun forEachAnimal(function: (Animal) -> Unit) {
        arena.chickens.forEach { function(Animal(it, CHICKEN)) }
    }

    companion object {
        /** The breed of the village's hens. */
        const val CHICKEN = 1
    }
}
