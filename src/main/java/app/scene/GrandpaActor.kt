/*
 * Runs the grandpa figure of the village: it sets up his skeletons, skin and timed sound or clap
 * events, then keeps choosing what he does whenever no script of his is running.
 * updateIdleBehavior first tries, by chance, a road walk, a road-only walk, a stroll, a patty-cake
 * or a snowball throw. Otherwise it draws up to 64 weighted scenes and starts the first one whose
 * condition from GrandpaScripts fits the weather, season, time and mood. GrandpaState is shared by
 * all of these steps: each transition tick and each finished script update it, weather changes
 * reset it, and it steers both the mood choices and some weights. start() must be called once to
 * attach the weather and exit listeners, and doDispose removes the weather one. HomeInBehavior
 * plays the door scene when he goes home, at times with the pig or with grandma.
 */
package app.scene

import landscape.spine.SpineActor
import chance.RandomRange
import chance.WeightedRandom
import color.createColorTransform
import geometry.MathUtil
import geometry.Vector2
import app.grandma.Grandma
import app.grandma.GrandmaMood
import hash.StringHashes
import landscape.LandscapeView
import mood.GrandpaConsts
import mood.GrandpaState
import place.Place
import platform.Platform
import region.Region
import route.RoadRoute
import route.Route
import route.StrollRoute
import route.WalkRoute
import script.IdleScript
import script.Script
import village.level.VillageLevel.LevelType
import time.TimeUtil
import village.GrandpaScripts
import village.YoScriptCondition
import village.ScriptSpineActor
import village.playTrack
import walker.DelegateScript
import walker.HomeTransition
import village.walk.ActorHelper
import village.walk.WalkingActor

import kotlin.random.Random
import kotlin.reflect.KClass

import rs.lib.mp.pixi.ColorRect
import rs.lib.mp.pixi.RsMotionEvent

/**
 * A WalkingActor whose scenes are GrandpaBaseScene and ScriptSpineActor instances, started through
 * startScript or runScript and finished through doScriptFinish.
 */
class GrandpaActor(landscapeView: LandscapeView) : WalkingActor(landscapeView) {
    /**
     * Position in getSkinList() used by tap skin cycling; it wraps with a modulo, so it never goes
     * past the end of the list.
     */
    private var skinIndex = 0

    /**
     * Set by setPreferredSkin and read only in onEnabled, and only when itemName is still null,
     * the season is not winter and the hemisphere is not WEST.
     */
    private var skinOverride: String? = null

    companion object {
        /**
         * Skins for which onEnabled passes true to setSkinColors; any other skin name gets false.
         */
        private val seasonSkins = arrayOf("sport", "sport2", "winter", "winter2", "winter_american")

        /**
         * Three joy clip names, exposed for callers.
         */
        val joyAnimations = arrayOf("joy/joy", "joy/joy2", "joy/joy3")
    }

    /**
     * Filled from GrandpaScripts on the first isActionAllowed call, and reused for every later
     * check.
     */
    private val conditionMap by lazy {
        loadConditionMap()
    }
    /**
     * Source for the variant that playRandomWorkout draws with next(3).
     */
    private val randomSource = RandomRange(1)
    /**
     * Mood and activity state shared by tick updates, script results, action weights and
     * pickState.
     */
    val grandpaState: GrandpaState

    // One instance, so that the listener added in start() is the one removed on dispose
    private val onWeatherChange: (Any?) -> Unit = { resetGrandpaState() }

    /**
     * Fixes his names, the two skeleton files with their ids, scale and walking distances. It also
     * sets "walk/0" as the clip to play first, before any script starts.
     */
    init {
        this.grandpaState = GrandpaState(landscapeView)
        this.setName("grandpa")
        this.setAssetName("grandpa")
        this.setSkinName("grandpa")
        val skelNames = arrayOf("grandpa.skel", "fisherman.skel")
        setAttachmentNames(skelNames)
        setSkeletonMap(mapOf("grandpa" to 1, "fisherman" to 2))
        setPendingAnimation("walk/0")
        setFacing(1)
        setScale(0.78124994f)
        this.setStopDistance(54.687496f)
        this.setSideDistance(17.187498f)
        this.setDiagonalDistance(18.749998f)
        // A range whose two ends are equal fixes the mobile idle delay at exactly 1000 ms, with no
        // random spread.
        if (Platform.isMobile) {
            this.setIdleDelayRange(LongRange(1000L, 1000L))
        }
    }

    override fun getScriptKind(): ActorHelper.Kind = ActorHelper.Kind.GRANDPA

    /** The frames of his walk cycle that a walk clip of the variant plays. */
    override fun getWalkVariant(index: Int): Pair<Int, Int> = getAnimationRanges().values.elementAt(index)

    /**
     * Registers named events at set positions inside his clips, so that sounds and claps fire in
     * step with the motion. It then applies the bind-time skin and slot tints, and joins the
     * village actor trace when the landscape's "show_actor_trace" flag says so.
     */
    override fun onBind() {
        val spineStateData = this.getSpineObject().stateData
        spineStateData.addEvent("woodcutter/choop_wood", 160, "snd")
        spineStateData.addEvent("woodcutter/choop_wood_fail", 99, "snd")
        spineStateData.addEvent("woodcutter/choop_wood_fail_2", 161, "snd")
        spineStateData.addEvent("mini_scene/kick_the_apple_tree", 13, "snd")
        spineStateData.addEvent("mini_scene/kick_the_winter_tree", 15, "snd")
        spineStateData.addEvent("apple/shake_apple_tree", 16, "snd")
        // The shake clip gets four events of the same "snd" name, one for each shake of the tree.
        spineStateData.addEvent("apple/shake_apple_tree", 39, "snd")
        spineStateData.addEvent("apple/shake_apple_tree", 62, "snd")
        spineStateData.addEvent("apple/shake_apple_tree", 82, "snd")
        spineStateData.addEvent("apple/shake_apple_tree_mega", 30, "snd")
        spineStateData.addEvent("dog/whistle", 15, "snd")
        spineStateData.addEvent("diging/throw_out_treasure", 26, "snd_ground_drop")
        addPattyCakeEvents()
        addDigEvents()
        addDigSounds()
        addThrowShovelEvents()
        addShovelSounds()
        // onEnabled later sets the skin from itemName; this only gives the skeleton a skin while
        // binding.
        this.getSpineObject().skeleton.setSkin("holiday")
        // The two hat slots and "wite" all get the transform built from 0.0f.
        this.getSpineObject().setSlotColorTransform(
            "hat",
            createColorTransform(0.0f)
        )
        this.getSpineObject().setSlotColorTransform(
            "hat_1",
            createColorTransform(0.0f)
        )
        this.getSpineObject().setSlotColorTransform(
            "wite",
            createColorTransform(0.0f)
        )
        // The glare attachment takes the village's shadow tint, so it follows that colour.
        this.getSpineObject().setAttachmentColor("fx_0003_glare_1", villageModel.getShadowTint())
        updateColorTransform()
        this.villageModel.registerActorTrace(
            this,
            getLandscapeInfo().getBoolean("show_actor_trace")
        )
    }

    /**
     * One dig cycle has two events: a spade tick at 20 and a ground drop at 50.
     */
    private fun addDigEvents() {
        val spineStateData = this.getSpineObject().stateData
        spineStateData.addEvent("diging/dig", 20, "snd_spade_tick")
        spineStateData.addEvent("diging/dig", 50, "snd_ground_drop")
    }

    /**
     * dig_hole repeats the dig cycle nine times. Each offset gets the same +20 tick and +50 drop
     * as diging/dig, so offset 70 yields 90 and 120, and 615 yields 635 and 665. That makes 18
     * events in total.
     */
    private fun addDigSounds() {
        val spineStateData = this.getSpineObject().stateData
        val offsets = arrayOf(0, 70, 144, 214, 286, 363, 438, 525, 615)
        for (offset in offsets) {
            spineStateData.addEvent("diging/dig_hole", offset + 20, "snd_spade_tick")
            spineStateData.addEvent("diging/dig_hole", offset + 50, "snd_ground_drop")
        }
    }

    private fun addThrowShovelEvents() {
        val spineStateData = this.getSpineObject().stateData
        spineStateData.addEvent("diging/throw_out_shovel", 19, "snd_spade_tick")
        spineStateData.addEvent("diging/throw_out_shovel", 46, "snd_spade_tick")
    }

    private fun addShovelSounds() {
        val spineStateData = this.getSpineObject().stateData
        // The event name is built by concatenation into "snd_ru/hoo", one event per shovel stroke.
        spineStateData.addEvent("diging/hole_shovel", 30, "snd_" + "ru/hoo")
        spineStateData.addEvent("diging/hole_shovel", 60, "snd_" + "ru/hoo")
    }

    /**
     * The default clip alternates six single and double claps. The confused clip has seven claps
     * out of rhythm, and consolation2 fires "after_candy_pass" at 300.
     */
    private fun addPattyCakeEvents() {
        val spineStateData = this.getSpineObject().stateData
        spineStateData.addEvent("patty_cake/default", 5, "clap")
        spineStateData.addEvent("patty_cake/default", 22, "clap_double")
        spineStateData.addEvent("patty_cake/default", 40, "clap")
        spineStateData.addEvent("patty_cake/default", 56, "clap_double")
        spineStateData.addEvent("patty_cake/default", 72, "clap")
        spineStateData.addEvent("patty_cake/default", 92, "clap_double")
        spineStateData.addEvent("patty_cake/confused", 20, "clap_double")
        spineStateData.addEvent("patty_cake/confused", 34, "clap")
        spineStateData.addEvent("patty_cake/confused", 50, "clap_double")
        spineStateData.addEvent("patty_cake/confused", 61, "clap_double")
        spineStateData.addEvent("patty_cake/confused", 72, "clap")
        spineStateData.addEvent("patty_cake/confused", 95, "clap")
        spineStateData.addEvent("patty_cake/confused", 111, "clap")
        spineStateData.addEvent("patty_cake/consolation2", 300, "after_candy_pass")
    }

    /**
     * Builds a 100×5 bar centred at x −50. It sits above by 1.3 times the hit rect height, or at 0
     * when there is no hit rect. The bar is added to the scene container rather than to the actor,
     * and holds a full-size child named "mood_indicator".
     */
    private fun createMoodIndicator() {
        val colorRect = ColorRect()
        colorRect.setWidth(100.0f)
        colorRect.setHeight(5.0f)
        colorRect.setX(-50.0f)
        val hitRect = hitRect
        colorRect.setY((hitRect?.height ?: 0.0f) * -1.3f)
        // 255 × 0.0f is 0, so every channel is 0, and the packed colour (r << 16 | g << 8 | b) is
        // 0.
        val i = (255 * 0.0f).toInt()
        val min = Math.min(i, 255)
        val min2 = Math.min(i, 255)
        val min3 = Math.min(i, 255)
        colorRect.setColor(min3 or ((min shl 16) or (min2 shl 8)))
        this.villageModel.getSceneContainer().addChild(colorRect)
        val colorRect2 = ColorRect()
        colorRect2.setName("mood_indicator")
        colorRect2.setWidth(colorRect.getWidth())
        colorRect2.setHeight(colorRect.getHeight())
        colorRect2.setX(0.0f)
        colorRect2.setY(0.0f)
        colorRect2.setColor(16777215)
        colorRect.addChild(colorRect2)
        this.isVisible = false
    }

    /**
     * Sets walking speed and picks the outfit once, and only while itemName is null, so
     * re-enabling keeps the earlier pick. Winter gives "winter_american" in the WEST and "winter2"
     * elsewhere. Other seasons give "american" in the WEST; elsewhere they give the preferred skin
     * or a random choice of "holiday" or "normal".
     */
    override fun onEnabled() {
        val landscape = this.landscape
        val hemisphere = landscape.context.getRegion().getHemisphere()
        val isWestern = hemisphere == Region.Hemisphere.WEST
        this.setSpeed(1.3f)
        if (this.itemName == null) {
            if (landscape.context.getSeasonState().getSeasonId() == "winter") {
                this.itemName = if (isWestern) "winter_american" else "winter2"
            } else if (isWestern) {
                this.itemName = "american"
            } else {
                val defaultName = this.skinOverride ?: listOf(
                    "holiday",
                    "normal"
                ).random(Random)
                this.itemName = defaultName
            }
        }
        // Blanks the first entry of the skin name list before the skin is set directly on the
        // skeleton.
        this.getSkinNames()[0] = ""
        val spineSkeleton = this.getSpineObject().skeleton
        val itemName = this.itemName
        // Reads itemName into a local so the non-null check holds for the setSkin call.
        if (itemName == null) {
            throw IllegalStateException("Required value was null.")
        }
        spineSkeleton.setSkin(itemName)
        // Resets the pose so slots and attachments match the new skin.
        this.getSpineObject().skeleton.setToSetupPose()
        // For example, "winter2" is in seasonSkins and gets true, while "american" is not and gets
        // false.
        this.setSkinColors(seasonSkins.contains(this.itemName))
        // A script that is already running is restarted after the skin change.
        if (this.isScriptActive()) {
            this.restartScript()
        }
    }

    /**
     * He counts as idle only when no script is active and his current script is either absent or
     * an active IdleScript. Any other script, or an IdleScript that is inactive, makes this false.
     */
    fun isIdle(): Boolean {
        if (this.isScriptActive()) {
            return false
        }
        val script = getScript()
        if (script != null && (script !is IdleScript || !script.isActive)) {
            return false
        }
        return true
    }

    /**
     * Returns false while the context flag is set. Otherwise it looks for the first scene child
     * whose name hash matches "chicken" and reports whether that child's Spine object has loaded.
     * A child that is not a SpineActor, or no match at all, gives false.
     */
    private fun isChickenLoaded(): Boolean {
        if (isContextFlagSet()) {
            return false
        }
        val sceneContainer = this.villageModel.getSceneContainer()
        val g = StringHashes.hash("chicken")
        for (child in sceneContainer.getChildren()) {
            if (child.getNameHash_pVg5ArA() == g) {
                val m = child as? SpineActor
                if (m == null) return false
                return m.getSpineObject().isLoaded()
            }
        }
        return false
    }

    private fun isContextFlagSet(): Boolean = this.landscape.context.flag.isSet()

    /**
     * Each tick first advances GrandpaState, then re-runs the idle choice, which returns at once
     * while a script is active.
     */
    override fun onTransitionTime(deltaTime: Float) {
        this.grandpaState.update(deltaTime)
        updateIdleBehavior()
    }

    /**
     * Call once after construction. Only the mobile build outside tests gets the mood bar, and
     * every weather change resets GrandpaState through the one stored lambda.
     */
    fun start() {
        if (Platform.isMobile && !Platform.isTest) {
            this.createMoodIndicator()
        }
        this.landscape.context.getWeather().onChange.add(onWeatherChange)
        // A scene that ends with him gone (GoneCommand, which never finishes) takes him off the
        // stage: he is put back, and the scene ends so that his idle life goes on.
        onExit.add {
            if (parent == null) villageModel.container.addChild(this)
            endScript()
        }
        resetGrandpaState()
        // In context mode 4, or on mobile, no idle scene is chosen here; endScript runs instead.
        if (this.landscape.context.mode != 4 && !Platform.isMobile) {
            updateIdleBehavior()
        } else {
            this.endScript()
        }
    }

    /**
     * Read anew on every call, so the kind checks in the tryStart methods each query the place
     * again.
     */
    private fun currentPlace(): Place = this.villageModel.getGrandpaPlace()

    /** The walk he is on, while he walks one. */
    private var route: Route? = null

    fun setRoute(route: Route?) {
        this.route = route
    }

    /** Puts him where his walk starts. */
    fun setStartPoint(point: Vector2) {
        setWorldPositionXZ(point)
    }

    /**
     * Returns early when disposed, under test or while a script is active. Each chance check draws
     * its own number, so the odds are sequential: a road script is tried on 20% of calls, a
     * road-only walk on 10% of what is left, and so on. Grandma must be hidden for the patty-cake
     * or the snowball, and the snowball also needs winter.
     */
    fun updateIdleBehavior() {
        if (this.isDisposed) {
            return
        }
        if (Platform.isTest) {
            return
        }
        if (this.isScriptActive()) {
            return
        }
        val random = Random
        if (random.nextFloat() < 0.2f && this.tryStartRoadScript()) {
            return
        }
        if (random.nextFloat() < 0.1f && this.tryStartRoadOnly()) {
            return
        }
        if (random.nextFloat() < 0.1f && this.tryStartStroll()) {
            return
        }
        if (!this.villageModel.grandma.isVisible && random.nextFloat() < 0.05f) {
            this.villageModel.playPattyCake()
            return
        }
        val season = landscape.context.getSeasonState().getSeasonId()
        if (!this.villageModel.grandma.isVisible && random.nextFloat() < 0.1f && season == "winter") {
            this.villageModel.throwSnowball()
            return
        }
        // Draws up to 64 candidates. A null draw just uses up one try. A candidate that fails its
        // condition is stopped if it was running. An allowed candidate ends the search, but it is
        // started only when it is a GrandpaBaseScene that is not already active. After 64 misses
        // the current script is ended.
        var i = 0
        while (i < 64) {
            val pickAction = this.pickNextAction()
            if (pickAction != null) {
                if (isActionAllowed(pickAction)) {
                    if (!pickAction.isActive && pickAction is GrandpaBaseScene) {
                        this.startScript(pickAction)
                    }
                    return
                }
                if (pickAction.isActive) {
                    pickAction.stop()
                }
            }
            i++
        }
        this.endScript()
    }

    /**
     * A stroll is allowed on a ROAD or TREE place every time, on a BENCH with an 80% draw and in a
     * BACKYARD with a 10% draw. For example, on a BENCH with a draw of 0.5 the stroll goes ahead.
     * It only runs when the built route starts inside the current place; when it ends, the
     * activity stops and the route is cleared.
     */
    private fun tryStartStroll(): Boolean {
        if (currentPlace().getKind() != LevelType.ROAD && currentPlace().getKind() != LevelType.TREE
            && (currentPlace().getKind() != LevelType.BENCH || !(Random.nextFloat() < 0.8f))
            && (currentPlace().getKind() != LevelType.BACKYARD || !(Random.nextFloat() < 0.1f))
        ) {
            return false
        }
        val route: Route = StrollRoute(this, currentPlace())
        route.build()
        setRoute(route)
        if (currentPlace().contains(route.getStartPoint())) {
            setStartPoint(route.getStartPoint())
            runScript(DelegateScript(route.Step())) {
                stopActivity()
                setRoute(null)
            }
            return true
        }
        return false
    }

    /**
     * ROAD always qualifies, TREE with an 80% draw and BACKYARD with a 10% draw. Unlike the other
     * walks, prepare() runs on the route before its steps start.
     */
    private fun tryStartRoadScript(): Boolean {
        if (currentPlace().getKind() != LevelType.ROAD
            && (currentPlace().getKind() != LevelType.TREE || !(Random.nextFloat() < 0.8f))
            && (currentPlace().getKind() != LevelType.BACKYARD || !(Random.nextFloat() < 0.1f))
        ) {
            return false
        }
        val walkRoute = WalkRoute(this, currentPlace())
        walkRoute.build()
        setRoute(walkRoute)
        if (currentPlace().contains(walkRoute.getStartPoint())) {
            setStartPoint(walkRoute.getStartPoint())
            walkRoute.prepare()
            runScript(DelegateScript(walkRoute.Step())) {
                stopActivity()
                setRoute(null)
            }
            return true
        }
        return false
    }

    /**
     * Only a ROAD place qualifies, with no random draw.
     */
    private fun tryStartRoadOnly(): Boolean {
        if (currentPlace().getKind() != LevelType.ROAD) {
            return false
        }
        val route: Route = RoadRoute(this, currentPlace())
        route.build()
        setRoute(route)
        if (currentPlace().contains(route.getStartPoint())) {
            setStartPoint(route.getStartPoint())
            runScript(DelegateScript(route.Step())) {
                stopActivity()
                setRoute(null)
            }
            return true
        }
        return false
    }

    /**
     * Mode 0 limits the choice to the two mood scenes; any other mode uses the full weighted list.
     */
    private fun pickNextAction(): ScriptSpineActor? =
        if (this.grandpaState.mode == 0) createMoodAction() else pickAction()

    /**
     * Both scenes are built before the pick, with equal weight, so each has half the chance.
     */
    private fun createMoodAction(): GrandpaBaseScene {
        val choices = arrayOf(
            1.0f to GrandpaMoodScene(0),
            1.0f to GrandpaMoodScene(3)
        )
        return WeightedRandom(choices).pick()
    }

    /**
     * Each entry is a factory, so only the drawn scene is built. With no wish to rest or for
     * activity, the weights sum to 26 × 1 + 0.4 + 1 + 0.1 + 100 = 127.5, and the dominant-animal
     * entry holds 100 of that. Wanting rest raises the first bench entry to 9, and wanting
     * activity raises skiing to 9. The horse, dog and dominant entries can return null.
     */
    private fun pickAction(): ScriptSpineActor? {
        val grandpaActions = arrayOf<Pair<Float, () -> ScriptSpineActor?>>(
            1.0f to { GrandpaWorkoutScene(0) },
            1.0f to { GrandpaWorkoutScene(1) },
            1.0f to { GrandpaSwimmingScene(false) },
            1.0f to { GrandpaSwimmingScene(true) },
            1.0f to { GrandpaWellScene() },
            1.0f to { GrandpaWoodcutterScene() },
            1.0f to { GrandpaWanderScene() },
            1.0f to { SunbatheScene() },
            1.0f to { GrandpaDiggingScene() },
            0.4f to { MushroomsScene() },
            (if (grandpaState.wantsToRest()) 9.0f else 1.0f) to { GrandpaBenchScene(0) },
            1.0f to { GrandpaAppleTree() },
            1.0f to { MowScene() },
            1.0f to { IceSkatingScene() },
            1.0f to { GrandpaArtist(Random.nextInt(2)) },
            1.0f to { GrandpaPullupsScene() },
            1.0f to { GrandpaShamanScene() },
            1.0f to { GrandpaPigPursuitScene() },
            1.0f to { GrandpaPigSleddingScene() },
            1.0f to { GrandpaCoffeeScene() },
            (if (!grandpaState.wantsActivity()) 0.1f else 9.0f) to { SkiingScene() },
            1.0f to { this.createHorseAction() },
            1.0f to { GrandpaWalkAroundHouseScene() },
            100.0f to { this.pickDominantAction() },
            1.0f to { this.createSeasonalAction() },
            1.0f to { if (villageModel.dog.script != null) villageModel.createDogScene(Random.nextBoolean()) else null },
            1.0f to { GrandpaWorkoutScene(2) },
            1.0f to { GrandpaBenchScene(3) },
            1.0f to { GrandpaBenchScene(1) },
            1.0f to { GrandpaBenchScene(2) }
        )
        val selected = WeightedRandom(grandpaActions).pick()
        return selected.invoke()
    }

    // Picks a scene from the kind of animal that is most common in the village
    private fun pickDominantAction(): GrandpaBaseScene? {
        // With chickens not loaded this returns null, which costs updateIdleBehavior one of its 64
        // tries.
        if (!isChickenLoaded()) {
            return null
        }
        // Counts animals by breed, with null breeds under a null key. maxByOrNull keeps the first
        // of tied counts, in order of first appearance. An empty village gives null, breed 25
        // leads to mood scene 1, and any other leading breed leads to the chicken-feed scene.
        val counts = LinkedHashMap<Int?, Int>()
        this.villageModel.getAnimals().forEachAnimal {
            val count = counts[it.getBreed()]
            counts[it.getBreed()] = if (count != null) count + 1 else 1
        }
        val entry = counts.entries.maxByOrNull { it.value } ?: return null
        return if (entry.key == 25) GrandpaMoodScene(1) else GrandpaBenchChickenFeedScene()
    }

    /**
     * Each picked scene id must have an entry in GrandpaScripts, or this throws. The season must
     * be listed, and an empty cloud list allows any cloud value. Temperature is checked only when
     * it is defined, and feels-like falls back to the plain temperature when its own value is
     * undefined.
     */
    private fun isActionAllowed(s: ScriptSpineActor): Boolean {
        val condition = this.conditionMap[s.getId()]
            ?: throw IllegalStateException("condition for ${s.getId()} is null")
        // Closed ranges, so both ends are allowed; for example, 10..25 accepts 25 and rejects
        // 25.5.
        val temperatureRange = condition.temperature.start..condition.temperature.end
        val feelsLikeRange = condition.feelsLike.start..condition.feelsLike.end
        val weather = this.landscape.context.getWeather()
        val totalMinutes = TimeUtil.toMinutes(this.landscape.context.clock.getTime())
        val sky = this.landscape.context.getWeather().sky
        val clouds = sky.clouds.value
        val precipitation = sky.precipitation
        val feelsLike = if (weather.feelsLike.temperature.isDefined()) weather.feelsLike.temperature else weather.temperature
        val season = this.landscape.context.getSeasonState().getSeasonId()
        if (!condition.seasons.contains(season) || (!condition.clouds.isEmpty() && !condition.clouds.contains(
                clouds
            )) || (weather.temperature.isDefined() && !temperatureRange.contains(weather.temperature.value)) || (feelsLike.isDefined() && !feelsLikeRange.contains(
                feelsLike.value
            ))
        ) return false
        val hours = condition.hours
        val startMinutes = hours.first
        // The clock in minutes must lie within hours inclusive: with hours 480..1200, 1200 passes
        // and 1201 fails. Sadness, precipitation and thunderstorms each block a scene unless its
        // condition allows them.
        if (totalMinutes > hours.last || startMinutes > totalMinutes || (!condition.allowSad && grandpaState.isSad()) || (!condition.allowPrecipitation && precipitation.isActive()) || (!condition.allowThunderstorm && sky.hasThunderstorm())
        ) return false
        return true
    }

    private fun loadConditionMap(): Map<String, YoScriptCondition> = GrandpaScripts.getConditions()

    /**
     * A busy horse yields null, so the draw uses up a try.
     */
    private fun createHorseAction(): ScriptSpineActor? =
        if (!villageModel.horse.isBusy()) villageModel.horse.createScript(true) else null

    /**
     * Works only when the village enables skin cycling. The index is raised before wrapping, so
     * the first tap shows the second skin; in the WEST list of five, index 4 goes to 5 and wraps
     * to 0, which is "american".
     */
    private fun handleTap(event: RsMotionEvent) {
        if (!this.villageModel.skinCyclingEnabled) return
        this.skinIndex++
        val skins = getSkinList()
        this.skinIndex %= skins.size
        this.getSpineObject().skeleton.setSkin(skins[skinIndex])
        this.getSpineObject().skeleton.setToSetupPose()
    }

    /**
     * The WEST list replaces "holiday" and "normal" with "american"; both lists include the naked
     * and winter skins.
     */
    private fun getSkinList(): List<String> = if (this.landscape.context.getRegion().getHemisphere() == Region.Hemisphere.WEST) {
        listOf(
            "american",
            "naked_flowers",
            "naked_gray",
            "naked_strip",
            "winter"
        )
    } else {
        listOf(
            "holiday",
            "naked_flowers",
            "naked_gray",
            "naked_strip",
            "normal",
            "winter"
        )
    }

    private fun resetGrandpaState() {
        this.grandpaState.reset()
    }

    /**
     * Winter gives ice fishing and other seasons give ordinary fishing, each carrying the given
     * flags.
     */
    fun createSeasonalAction(i: Int = 0): GrandpaBaseScene {
        val season = this.landscape.context.getSeasonState().getSeasonId()
        val scene: GrandpaBaseScene
        if (season == "winter") {
            scene = GrandpaWinterFishingScene()
            scene.setFlags(i)
        } else {
            scene = GrandpaFishingScene()
            scene.setFlags(i)
        }
        return scene
    }

    /**
     * Has an effect only through onEnabled, before itemName is first set.
     */
    fun setPreferredSkin(skin: String?) {
        this.skinOverride = skin
    }

    /**
     * The same eight-value transform goes to every slot in GrandpaConsts' tinted list; only its
     * fourth value changes, 1 for season skins and 0 otherwise.
     */
    fun setSkinColors(seasonSkin: Boolean) {
        val transform = floatArrayOf(1.0f, 1.0f, 1.0f, if (!seasonSkin) 0.0f else 1.0f, 0.0f, 0.0f, 0.0f, 0.0f)
        for (slot in GrandpaConsts.getTintedSlots()) {
            this.getSpineObject().setSlotColorTransform(slot, transform)
        }
    }

    /**
     * A cancelled script leaves GrandpaState alone. Every finished script must be a
     * ScriptSpineActor, since the cast would otherwise throw. Holding scripts by setting, or test
     * or preview mode, keeps the finished script from being ended here.
     */
    override fun doScriptFinish(script: Script) {
        if (script.isCancelled) {
            return
        }
        this.grandpaState.update((script as ScriptSpineActor).getResult())
        if (Platform.settings.getHoldScripts().getValue() as Boolean || Platform.isTest || Platform.isPreview) {
            return
        }
        this.endScript()
    }

    override fun doDispose() {
        super.doDispose()
        // Removes the same lambda instance that start() added.
        this.landscape.context.getWeather().onChange.remove(onWeatherChange)
    }

    /**
     * Taps are listened to only while he is on stage; doStageRemoved undoes this.
     */
    override fun doStageAdded() {
        super.doStageAdded()
        this.onTap.add(this::handleTap)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        this.onTap.remove(this::handleTap)
    }

    override fun createHomeBehavior(): HomeTransition.Behavior {
        return GrandpaActor.HomeInBehavior(this)
    }

    class HomeInBehavior(private val grandpa: GrandpaActor) : HomeTransition.Behavior() {
        /**
         * Sets a 4100 ms start delay, places grandma 5 units along x and 1 along z from the door,
         * starts "door_open/pan" and finishes.
         */
        private class DoorPanScript(private val grandma: Grandma, private val worldPosition: Vector2) : GrandmaMood("pan") {
            override fun onStart() {
                setStartDelay(4100L)
                stopActorMotion()
                grandma.setWorldPositionXZ(Vector2(worldPosition.toArray()[0] + 5.0f, worldPosition.toArray()[1] + 1.0f))
                playTrack("door_open/pan")
                finish()
            }
        }

        /**
         * Scene variants apply only when he has no side, and only if the clip exists. Variants 2
         * and 3 share the pig clip but open the door differently. Otherwise "home_in/direct" is
         * used, or plain "home_in" if that is missing, with "open_home_in".
         */
        private fun chooseHomeInAnimation(i: Int): Pair<String, String> {
            val state = this.grandpa.getSpineObject().state
            if (!this.grandpa.hasAnySide()) {
                when (i) {
                    1 -> if (state.hasAnimation("home_in/scene")) {
                        return Pair("home_in/scene", "open_home_in_scene")
                    }

                    2 -> if (state.hasAnimation("home_in/scene_pig2")) {
                        return Pair("home_in/scene_pig2", "open_scene_pig2")
                    }

                    3 -> if (state.hasAnimation("home_in/scene_pig2")) {
                        return Pair("home_in/scene_pig2", "open_with_pan")
                    }
                }
            }
            val animationName = if (state.hasAnimation("home_in/direct")) "home_in/direct" else "home_in"
            return Pair(animationName, "open_home_in")
        }

        override fun runHomeIn() {
            this.grandpa.setDirection(1)
            val village = this.grandpa.villageModel
            // nextInt(3) yields 0, 1 or 2, and only in the season and with no side; otherwise he
            // uses the plain variant 0.
            val i = if (isSeasonal() && !this.grandpa.hasAnySide()) Random.nextInt(3) else 0
            val door = village.getHouse().getDoorActor()
                ?: throw IllegalStateException("Required value was null.")
            val worldPositionXZ = door.worldPositionXZ
            // A pending pair set elsewhere takes precedence over the chosen variant.
            var pendingAnimPair = pendingAnimPair()
            if (pendingAnimPair == null) {
                pendingAnimPair = chooseHomeInAnimation(i)
            }
            // Duration by variant: 1 gives 3 s, and 2 or 3 give 286 / 30 ≈ 9.53 s.
            val f = when (i) {
                1 -> 3.0f
                2 -> 286 / 30.0f
                3 -> 286 / 30.0f
                else -> 1.0f
            }
            this.setDuration(f)
            // Grandpa's clip on track 0 and the house's door clip run at his time scale, and the
            // two entries are recorded together as a pair.
            val parentTrackEntry = playTrack(scriptActor().getSpineObject(), 0, pendingAnimPair.first, false)
            val entry =
                village.getHouse().playAnimation(pendingAnimPair.second, scriptActor().getTimeScale())
            if (parentTrackEntry != null && entry != null) {
                scriptActor().getTrackPairs().add(Pair(parentTrackEntry, entry))
            }
            if (i != 2) {
                if (i == 3) {
                    val grandma = village.grandma
                    grandma.setDirection(2)
                    grandma.runScript(DoorPanScript(grandma, worldPositionXZ))
                }
            } else {
                // The pig appears at his x and y, 1 beyond the door in z. A pig sound named pig3
                // to pig5 is scheduled at 120 × 1000 / 30 = 4000 ms. One of two door clips plays,
                // and the pig hides when it completes. update(0.0f) applies the first frame at
                // once.
                val pig = village.getPig()
                pig.setVisible(true)
                pig.setDirection(2)
                pig.setFlipX(false)
                pig.setWorldX(this.grandpa.worldX)
                pig.setWorldY(this.grandpa.worldY)
                pig.setWorldZ(worldPositionXZ.toArray()[1] + 1.0f)
                pig.getSpineObject().setPlaying(true)
                val h = Random.nextInt(3, 6)
                scriptActor().getSoundPlayer().scheduleNamedSound(
                    120 * 1000L / 30L,
                    "pig" + h + ".ogg", false, 1f
                )
                val pick = listOf(
                    "scene/open_door",
                    "scene/open_door2"
                ).random(Random)
                val entry2 = pig.getSpineObject().setAnimation(0, pick, false, true)
                entry2.setTimeScale(scriptActor().getTimeScale())
                entry2.runOnComplete { pig.setVisible(false) }
                if (parentTrackEntry != null) {
                    scriptActor().getTrackPairs().add(Pair(parentTrackEntry, entry2))
                }
                pig.getSpineObject().update(0.0f)
            }
            village.getHouse().setAnimation("idle", 1.0f, true)
        }
    }

    fun playWander(i: Int) {
        val v1 = GrandpaWanderScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playWoodcutter(i: Int = 0) {
        val v1 = GrandpaWoodcutterScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playRandomWorkout(i: Int) {
        // Unlike playWorkout, the variant is drawn from randomSource.
        val variant = randomSource.next(3)
        val v1 = GrandpaWorkoutScene(variant)
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playWorkout(i: Int) {
        val v1 = GrandpaWorkoutScene(2)
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playMowScene(i: Int) {
        val v1 = MowScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playArtist(variant: Int, i: Int = 0) {
        val v1 = GrandpaArtist(variant)
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playBench(i: Int, i2: Int = 0) {
        val v1 = GrandpaBenchScene(i)
        v1.setFlags(i2)
        this.startScript(v1)
    }

    fun playSkiing(i: Int) {
        val v1 = SkiingScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun getGrandpaLandscapeController(): GrandpaState = this.grandpaState

    /**
     * Does nothing while a script runs. In mode 0, if inverseLerp is the usual (x − a) / (b − a),
     * the result exceeds 0.5 when the level is below 0.05, which picks scene 3, and otherwise
     * scene 0. Outside mode 0 the context flag picks scene 5 or 4.
     */
    fun pickState() {
        if (this.isScriptActive()) {
            return
        }
        val v1: GrandpaMoodScene = if (this.grandpaState.mode == 0) {
            if (MathUtil.inverseLerp(this.grandpaState.getLevel(), 0.1f, 0.0f) > 0.5f) GrandpaMoodScene(3) else GrandpaMoodScene(
                0
            )
        } else {
            if (this.landscape.context.flag.isSet()) GrandpaMoodScene(5) else GrandpaMoodScene(4)
        }
        // Mode 0 sets the level to 0.05. Other modes lower it by 0.1 with a floor of 0.05, so 0.3
        // becomes 0.2 and 0.1 becomes 0.05.
        if (this.grandpaState.mode == 0) {
            this.grandpaState.setLevel(0.05f)
        } else {
            this.grandpaState.setLevel(Math.max(0.05f, this.grandpaState.getLevel() - 0.1f))
        }
        this.startScript(v1)
    }

    fun playSeasonalAction(i: Int) {
        this.startScript(createSeasonalAction(i))
    }

    /**
     * True while a mood scene is in its approach, perform or finish command, or while any grandpa
     * scene is in a home transition command. An idle actor, or a script that is not a
     * GrandpaBaseScene, gives false.
     */
    fun isInHomeOrMoodStep(): Boolean {
        if (isIdle()) {
            return false
        }
        val script = getScript() ?: return false
        val scene = script as? GrandpaBaseScene ?: return false
        if (scene is GrandpaMoodScene && listOf<KClass<*>>(
                GrandpaMoodScene.Approach::class,
                GrandpaMoodScene.Perform::class,
                GrandpaMoodScene.Finish::class
            ).contains(scene.getCommandQueue().currentType)
        ) {
            return true
        }
        return listOf<KClass<*>>(HomeInBehavior::class, HomeTransition.DefaultBehavior::class)
            .contains(scene.getCommandQueue().currentType)
    }

    fun playPigSledding(i: Int) {
        val v1 = GrandpaPigSleddingScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playKite(i: Int = 0) {
        val v1 = GrandpaKiteScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playIceSkating(i: Int = 0) {
        val v1 = IceSkatingScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    /** Whether he is on his skates: set, his moves glide on the skates' clips instead of walking. */
    fun setSkating(skating: Boolean) {
        setMode(if (skating) "skates" else "walk")
    }

    fun playMushrooms(i: Int) {
        val v1 = MushroomsScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playWalkAroundHouse() {
        this.startScript(GrandpaWalkAroundHouseScene())
    }

    fun playShaman(i: Int) {
        val v1 = GrandpaShamanScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    /**
     * Inside loadAndRun, any earlier activity is stopped before "activity_pullups" starts, and the
     * activity is stopped again when the delegated script ends.
     */
    fun playPullupsActivity(i: Int) {
        loadAndRun {
            stopActivity()
            startActivity("activity_pullups")
            val v1 = DelegateScript(GrandpaPullupsScene.PullUpsSceneFactory())
            v1.setFlags(i)
            runScript(v1) {
                stopActivity()
            }
        }
    }

    fun playAppleTree(i: Int) {
        val v1 = GrandpaAppleTree()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playSingleAnimation(animation: String, i: Int = 0) {
        val v1 = GrandpaSingleAnimationScene(animation)
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playPigPursuit(i: Int) {
        val v1 = GrandpaPigPursuitScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playSunbathe(i: Int) {
        val v1 = SunbatheScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playSwimming(duck: Boolean, i: Int = 0) {
        val v1 = GrandpaSwimmingScene(duck)
        v1.setFlags(i)
        this.startScript(v1)
    }

    /**
     * The testbed scene receives the shared GrandpaState.
     */
    fun playTestbed(i: Int = 0) {
        val v1 = GrandpaTestbedScene(this.grandpaState)
        v1.setFlags(i)
        this.startScript(v1)
    }

    fun playHoldOnce() {
        this.startScript(GrandpaSkipScene())
    }

    fun playWell(i: Int = 0) {
        val v1 = GrandpaWellScene()
        v1.setFlags(i)
        this.startScript(v1)
    }

    /**
     * Only "walk/end" is handled here. The clip name falls back to "walk/end_left" and then to
     * "walk/end_right" when missing. The speed comes from the slope between (0, walk distance) and
     * (0.6, 0), and the offset is four times that speed.
     */
    override fun getAnimationOffset(animName: String): Float {
        val offset: Float
        if (animName == "walk/end") {
            val slope = MathUtil.slope(Vector2(0.0f, this.getWalkDistance()), Vector2(0.6f, 0.0f))
            val spine = this.getSpineObject()
            var newName = animName
            if (!spine.state.hasAnimation(newName)) {
                newName = "walk/end_left"
            }
            val spine2 = this.getSpineObject()
            if (!spine2.state.hasAnimation(newName)) {
                newName = "walk/end_right"
            }
            val speed = this.computeWalkSpeed(newName, this.getWalkDistance() * this.getWalkSpeed(), slope)
            offset = speed * 4.0f
        } else {
            offset = super.getAnimationOffset(animName)
        }
        return offset
    }

    override fun createHomeOutAnimation(i: Int): Pair<String, String> {
        var animationName: String
        // Home mood 1 picks the happy clip, 2 the sad clip, and any other value the plain one; a
        // missing clip falls back to "home_out".
        val l = this.grandpaState.getHomeMood()
        animationName = when (l) {
            1 -> "home_out/homeout_happy"
            2 -> "home_out/homeout_sad"
            else -> "home_out/home_out"
        }
        if (!this.getSpineObject().state.hasAnimation(animationName)) {
            animationName = "home_out"
        }
        // The door clip follows the grandpa clip through GrandpaConsts' list, and the house falls
        // back to "open_home_out" when it lacks the matched clip.
        val doorAnimation = if (animationName == GrandpaConsts.getHomeOutAnimations()[0]) {
            "open_home_out_happy"
        } else if (animationName == GrandpaConsts.getHomeOutAnimations()[1]) {
            "open_home_out_sad"
        } else {
            "open_home_out"
        }
        val matchingDoorAnimation = if (this.villageModel.getHouse().hasAnimation(doorAnimation)) doorAnimation else "open_home_out"
        return Pair(animationName, matchingDoorAnimation)
    }

    /**
     * f is clamped to 0..1. If inverseLerp is (x − a) / (b − a), "walk/start" grows as the square
     * root of progress after 0.1333: with a walk distance of 10, f = 1 gives 10. The three end
     * clips shrink the distance linearly over the first 0.6: with a distance of 10, f = 0 gives
     * 10, f = 0.3 gives 5 and f = 0.6 gives 0. Other clips use the parent's shift.
     */
    override fun computeWalkShift(name: String, f: Float): Float {
        var shiftX = 0.0f
        val clampedF = f.coerceIn(0.0f, 1.0f)
        val start: Float
        when (name) {
            "walk/start" -> {
                val progress = MathUtil.inverseLerp(clampedF, 0.13333334f, 1.0f)
                start = (this.getWalkDistance() - 0.0f) * Math.pow(progress.toDouble(), 0.5).toFloat()
            }

            "walk/end" -> {
                val progress = MathUtil.inverseLerp(clampedF, 0.0f, 0.6f)
                start = this.getWalkDistance()
                shiftX = (0.0f - start) * progress
            }

            "walk/end_right" -> {
                val progress = MathUtil.inverseLerp(clampedF, 0.0f, 0.6f)
                start = this.getWalkDistance()
                shiftX = (0.0f - start) * progress
            }

            "walk/end_left" -> {
                val progress = MathUtil.inverseLerp(clampedF, 0.0f, 0.6f)
                start = this.getWalkDistance()
                shiftX = (0.0f - start) * progress
            }

            else -> return super.computeWalkShift(name, f)
        }
        return start + shiftX
    }
}
