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
    /**
     * WINTER is the only season left out, so the scenes tied to notWinter never run in it.
     */
    private val notWinter = listOf(SPRING, SUMMER, AUTUMN, NAKED)

    /** Daylight: the hours he works out of doors. */
    private val day = 7..20

    /**
     * Out of doors he does nothing in the rain (the scenes end on it, he goes home), only by day,
     * and the lively scenes not while he is sad; the water wants warm weather.
     */
    private val conditions: Map<String, YoScriptCondition> = mapOf(
        // Skis, skates, the sled and the snowman need snow; ice fishing is grandpa's winter
        // fishing (GrandpaActor.createSeasonalAction).
        "grandpa_ski" to YoScriptCondition(seasons = listOf(WINTER), hour = day, ignorePrecip = false, allowSad = false),
        "grandpa_ice_skating" to YoScriptCondition(seasons = listOf(WINTER), hour = day, ignorePrecip = false, allowSad = false),
        "grandpa_pig_sledding" to YoScriptCondition(seasons = listOf(WINTER), hour = day, ignorePrecip = false, allowSad = false),
        "grandpa_snowman" to YoScriptCondition(seasons = listOf(WINTER), hour = day, ignorePrecip = false),
        "grandpa_winter_fishing" to YoScriptCondition(seasons = listOf(WINTER), hour = day, ignorePrecip = false),
        // Summer fishing is the fishing of every season but winter.
        "grandpa_fishing" to YoScriptCondition(seasons = notWinter, hour = day, ignorePrecip = false),
        // Swimming and the duck float need open, warm water; sunbathing needs summer sun.
        "grandpa_swimming" to YoScriptCondition(seasons = listOf(SUMMER), temp = 18..Int.MAX_VALUE, hour = day, ignorePrecip = false),
        "grandpa_sunbathe" to YoScriptCondition(seasons = listOf(SUMMER), temp = 20..Int.MAX_VALUE, hour = day, ignorePrecip = false),
        // Mowing needs growing grass, mushrooms grow in summer and autumn.
        "grandpa_mow" to YoScriptCondition(seasons = listOf(SPRING, SUMMER), hour = day, ignorePrecip = false),
        "grandpa_mushrooms" to YoScriptCondition(seasons = listOf(SUMMER, AUTUMN), hour = day, ignorePrecip = false),
        // Digging needs unfrozen ground; the artist paints the summer tree outdoors.
        "grandpa_digging" to YoScriptCondition(seasons = notWinter, hour = day, ignorePrecip = false),
        "grandpa_artist" to YoScriptCondition(seasons = notWinter, hour = day, ignorePrecip = false),
        "grandpa_apple_tree" to YoScriptCondition(hour = day, ignorePrecip = false),
        // The bench is where he rests, sad or not.
        "grandpa_bench" to YoScriptCondition(hour = day, ignorePrecip = false),
        "grandpa_bench_chicken_feed" to YoScriptCondition(hour = day, ignorePrecip = false),
        "grandpa_coffee" to YoScriptCondition(hour = day, ignorePrecip = false),
        "grandpa_dog" to YoScriptCondition(hour = day, ignorePrecip = false, allowSad = false),
        "grandpa_kite" to YoScriptCondition(seasons = notWinter, hour = day, ignorePrecip = false, allowSad = false),
        "grandpa_pig_pursuit" to YoScriptCondition(hour = day, ignorePrecip = false, allowSad = false),
        "grandpa_pullups" to YoScriptCondition(hour = day, ignorePrecip = false, allowSad = false),
        "grandpa_shaman" to YoScriptCondition(hour = day, ignorePrecip = false, allowSad = false),
        "grandpa_single_action" to YoScriptCondition(),
        "grandpa_single_animation" to YoScriptCondition(),
        "grandpa_testbed" to YoScriptCondition(),
        "grandpa_walk_around_house" to YoScriptCondition(hour = day, ignorePrecip = false),
        "grandpa_wander" to YoScriptCondition(hour = day, ignorePrecip = false),
        "grandpa_well" to YoScriptCondition(hour = day, ignorePrecip = false),
        "grandpa_woodcutter" to YoScriptCondition(hour = day, ignorePrecip = false),
        "grandpa_workout" to YoScriptCondition(hour = day, ignorePrecip = false, allowSad = false),
        // His moods show in any weather, sad most of all.
        "grandpa_mood" to YoScriptCondition(),
    )

    /**
     * The same read-only map each time. The entries with a bare YoScriptCondition() carry only its
     * defaults.
     */
    fun getConditions(): Map<String, YoScriptCondition> = conditions
}
