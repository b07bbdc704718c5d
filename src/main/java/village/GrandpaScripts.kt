package village

import season.Seasons.AUTUMN
import season.Seasons.NAKED
import season.Seasons.SPRING
import season.Seasons.SUMMER
import season.Seasons.WINTER

/**
 * When grandpa's scenes may run, by scene id: the seasons each scene's own code and the village's
 * tracks tie it to. Scenes the code ties to no season run in all of them.
 */
object GrandpaScripts {
    private val notWinter = listOf(SPRING, SUMMER, AUTUMN, NAKED)

    private val conditions: Map<String, YoScriptCondition> = mapOf(
        // Skis, skates, the sled and the snowman need snow; ice fishing is grandpa's winter
        // fishing (GrandpaActor.createSeasonalAction).
        "grandpa_ski" to YoScriptCondition(seasons = listOf(WINTER)),
        "grandpa_ice_skating" to YoScriptCondition(seasons = listOf(WINTER)),
        "grandpa_pig_sledding" to YoScriptCondition(seasons = listOf(WINTER)),
        "grandpa_snowman" to YoScriptCondition(seasons = listOf(WINTER)),
        "grandpa_winter_fishing" to YoScriptCondition(seasons = listOf(WINTER)),
        // Summer fishing is the fishing of every season but winter.
        "grandpa_fishing" to YoScriptCondition(seasons = notWinter),
        // Swimming and the duck float need open water; sunbathing needs summer.
        "grandpa_swimming" to YoScriptCondition(seasons = listOf(SUMMER)),
        "grandpa_sunbathe" to YoScriptCondition(seasons = listOf(SUMMER)),
        // Mowing needs growing grass, mushrooms grow in summer and autumn.
        "grandpa_mow" to YoScriptCondition(seasons = listOf(SPRING, SUMMER)),
        "grandpa_mushrooms" to YoScriptCondition(seasons = listOf(SUMMER, AUTUMN)),
        // Digging needs unfrozen ground; the artist paints the summer tree outdoors.
        "grandpa_digging" to YoScriptCondition(seasons = notWinter),
        "grandpa_artist" to YoScriptCondition(seasons = notWinter),
        "grandpa_apple_tree" to YoScriptCondition(),
        "grandpa_bench" to YoScriptCondition(),
        "grandpa_bench_chicken_feed" to YoScriptCondition(),
        "grandpa_coffee" to YoScriptCondition(),
        "grandpa_kite" to YoScriptCondition(),
        "grandpa_pig_pursuit" to YoScriptCondition(),
        "grandpa_pullups" to YoScriptCondition(),
        "grandpa_shaman" to YoScriptCondition(),
        "grandpa_single_action" to YoScriptCondition(),
        "grandpa_single_animation" to YoScriptCondition(),
        "grandpa_testbed" to YoScriptCondition(),
        "grandpa_walk_around_house" to YoScriptCondition(),
        "grandpa_wander" to YoScriptCondition(),
        "grandpa_well" to YoScriptCondition(),
        "grandpa_woodcutter" to YoScriptCondition(),
        "grandpa_workout" to YoScriptCondition(),
    )

    fun getConditions(): Map<String, YoScriptCondition> = conditions
}
