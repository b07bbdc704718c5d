/*
 * Drives a Spine-animated dog actor. It sets walk and run distances, chooses head and tail overlay
 * tracks, shapes the movement speed for each state, and starts the dog's scripted scenes. Track 0
 * holds the main animation. onTrackEvent reacts to changes on it by layering a tail track on track
 * 1 and a head track on track 2, and while walking the head helper keeps re-arming itself through
 * a listener. computeSpeed and getAnimationOffset use the same breakpoints for walk/end and
 * run/end. The bone position is saved to the landscape info attribute "bone" by the bone setter
 * and read back in onLandscapeSet.
 */
package dog

import animal.Animal
import animal.AnimalPose
import app.actor.command.ActorCommand
import app.arena.Level
import color.ColorUtils
import debug.Flags
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import landscape.spine.ActorTrackData
import landscape.spine.SpineActor
import math.Vector2
import math.WorldConfig
import naming.SequenceNames
import rs.lib.mp.pixi.Container
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import scheduler.AnimationScheduler
import serial.JsonUtils
import landscape.LandscapeView
import village.ActivityOutcome
import village.ScriptSpineActor
import yo.lib.mp.model.landscape.LandscapeInfo
import kotlin.math.pow
import kotlin.random.Random

class DogActor
  @JvmOverloads constructor(view: LandscapeView, body: Container = SpineObject()) : Animal(view, body) {
  private val view: LandscapeView = view
  private var skinName2: String? = "dirt/summer"
  // Persisted bone placement. BoneData does not override equals, so the early return only skips
  // re-assigning the same instance. Setting null writes a null "bone" attribute.
  var bone: BoneData? = null
    set(value) {
      if (field == value) {
        return
      }
      field = value
      landscapeInfo.setAttribute("bone", if ((value != null)) value.toJson() else null)
    }
  var idleDelay: Long = 0
  private var happy = false
  private var transitionsEnabled = true
  private var sausageHighlight = false
  private var headStickLevel = 0f
  // Above 0.5 the head track is forced to head_stick in every head selection below.
  private var ready = true
  private val spineScript: ScriptSpineActor?
    get() = this.script as? ScriptSpineActor

  init {
    setDefaultAnimation("walk/default")
    setName("dog")
    setAssetName("dog")
    setSkinName("dog")
    setAttachmentNames(arrayOf("dog.skel"))
    facing = 2
    scale = 0.09374999f
    walkDistance = 130f
    runDistance = 420f
    idleDelayRange = LongRange(2000, 5000)
    // The fast idle flag collapses the idle delay range to 0..0.
    if (Flags.fastIdle) {
      idleDelayRange = LongRange(0, 0)
    }
  }

  // Picks a head track in this order: stick, then a random happy head when happy, otherwise the
  // skeleton's default head or barks. It plays the track on track 2 only while approachRatio
  // exceeds the clip length divided by its effective speed, and only when transitions are enabled.
  // Otherwise it stops track 2, falling back to a 0.1 mix when scale is NaN or infinite. Track 1
  // (tail) is stopped in both cases.
  private fun applyHeadAnimation(scale: Float) {
    val spine = spineScript ?: return
    val headAction: Pair<String, Boolean>
    headAction = if ((headStickLevel > 0.5f)) {
      Pair("idle/tracks/head_stick", true)
    } else if (this.happy) {
      val name = headIdleTracks.random(Random)
      Pair(name, false)
    } else {
      val list = listOf("" + spine.spineActor.baseName + "/tracks/default_head" to false, "idle/tracks/head_barks" to false)
      list.random(Random)
    }
    val distance = spine.approachRatio
    val dt = spine.unitScale * spine.getAnimationSpeed(2, headAction.first)
    if ((distance > (spineObject.state.getAnimationDuration(headAction.first) / dt)) && this.transitionsEnabled) {
      spine.trackQueue.setAnimation(2, ActorTrackData(headAction.first, headAction.second, false, false, 0f, scale))
    } else {
      spine.trackQueue.stop(2, if (scale.isInfinite() || scale.isNaN()) 0.1f else scale)
    }
    spine.trackQueue.stop(1, 0.1f)
  }

  // Walking variant of applyHeadAnimation: when not happy and not holding the stick it picks from
  // walkTracks. It uses >= rather than >. When the condition fails it leaves track 2 untouched
  // instead of stopping it. A new track gets a listener so that the next head track is chosen when
  // this one ends. Once the condition fails, no listener is attached and the chain stops.
  private fun applyWalkHeadAnimation(scale: Float) {
    val spine = spineScript ?: return
    val headAction: Pair<String, Boolean>
    headAction = if ((headStickLevel > 0.5f)) {
      Pair("idle/tracks/head_stick", true)
    } else if (this.happy) {
      val name = headIdleTracks.random(Random)
      Pair(name, false)
    } else {
      val name = walkTracks.random(Random)
      Pair(name, false)
    }
    val distance = spine.approachRatio
    val dt = spine.unitScale * spine.getAnimationSpeed(2, headAction.first)
    if ((distance >= (spineObject.state.getAnimationDuration(headAction.first) / dt)) && this.transitionsEnabled) {
      val entry = spine.trackQueue.setAnimation(2, ActorTrackData(headAction.first, headAction.second, false, false, 0f, scale))
      entry?.setListener { state, eventType, trackEntry, event -> onHeadTrackEvent(this, state, eventType, trackEntry, event) }
    }
    spine.trackQueue.stop(1, 0.1f)
  }

  // picks the next walking head track once the current one has finished
  private fun onHeadTrackEvent(dog: DogActor, state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, event: String) {
    if (eventType == 3) {
      // NaN is passed as the mix, so ActorTrackData receives NaN as its scale for chained head
      // tracks.
      dog.applyWalkHeadAnimation(Float.NaN)
    }
  }

  fun setTransitionsEnabled(value: Boolean) {
    transitionsEnabled = value
  }

  // Both queue methods defer the script until loadAndRun supplies the loaded SpineActor.
  fun queueAddEntranceScript() {
    loadAndRun { spineActor -> runAddEntranceScript(this, spineActor) }
  }

  fun queueSitScript() {
    loadAndRun { spineActor -> runSitScript(this, spineActor) }
  }

  // The early return avoids rebuilding the transform when the value is unchanged. onSpineLoaded
  // applies the 0 (off) transform to the same slot, which matches the initial false.
  fun setSausageHighlight(value: Boolean) {
    if (sausageHighlight == value) {
      return
    }
    sausageHighlight = value
    val colorTransform = ColorUtils.createHighlightTransform(if ((value)) 1f else 0f)
    spineObject.setSlotColorTransform("Dog_profile-sausage_1", colorTransform)
  }

  // deltaTime is ignored. Every call queues the entrance script again.
  override fun onTransitionTime(deltaTime: Float) {
    queueAddEntranceScript()
  }

  private fun updateSkin() {
    // Only the season id "winter" selects the snow skin. Every other season uses dirt/summer.
    val seasonId = landscape.context.model.seasonState.seasonId
    spineObject.skeleton.setSkin(if ((seasonId == "winter")) "dirt/snow" else "dirt/summer")
  }

  // Without a ScriptSpineActor script the dog can perform nothing. Only an ACCEPT outcome counts.
  override fun canPerform(activityId: String): Boolean {
    val script = this.script
    val spineScript = script as? ScriptSpineActor ?: return false
    return spineScript.resolveActivity(activityId) == ActivityOutcome.ACCEPT
  }

  override fun onSpineLoaded() {
    spineObject.stateData.addEvent("scene/digs/dino_scull", 790, "snd")
    val colorTransform = ColorUtils.createHighlightTransform(0f)
    spineObject.setSlotColorTransform("Dog_profile-sausage_1", colorTransform)
    // The shadow slot is tinted from the village landscape so that it matches the scene's shadow
    // colour.
    val shadowTransform = ColorUtils.createTintTransform(villageLandscape.getShadowTint())
    spineObject.setSlotColorTransform("Shadow", shadowTransform)
  }

  override fun onLandscapeSet(landscapeInfo: LandscapeInfo) {
    // With no stored "bone" JSON the current bone value is kept unchanged.
    val json = landscapeInfo.getJson("bone") as JsonObject?
    if ((json != null)) {
      bone = BoneData(json)
    }
  }

  override fun onEnabled() {
    // A locked dog shows the bone_1 attachment before the seasonal skin is applied.
    if (this.isLocked) {
      spineObject.setAttachment("bone_1", "bone_1")
    }
    updateSkin()
  }

  override fun getAnimationOffset(animation: String): Float {
    var offset: Float
    when (animation) {
      "walk/end" -> {
        // walks at full speed, then slows to a stop over the last part of the clip
        val point = Vector2(0.96428573f, walkDistance)
        // The breakpoint 0.96428573 matches computeSpeed: full walk speed until then, then a
        // slowdown to zero at the end of the clip.
        val point2 = Vector2(1f, 0f)
        val meta1 = WorldConfig.integrate(point, point2)
        val meta = walkDistance * 0.96428573f + meta1
        // Falls back from walk/end to walk/end_left and then to walk/end_right. The last name is
        // used even if the state lacks it.
        var stateAnimation = "walk/end"
        if (!spineObject.state.hasAnimation(stateAnimation)) {
          stateAnimation = "walk/end_left"
        }
        if (!spineObject.state.hasAnimation(stateAnimation)) {
          stateAnimation = "walk/end_right"
        }
        offset = computeOffset(stateAnimation, walkDistance * walkSpeed, meta / walkDistance) / 1.4f
      }

      "run/end" -> {
        // slows from run to walk, keeps walking, then slows to a stop
        val point3 = Vector2(0f, runDistance)
        val point4 = Vector2(0.30555555f, walkDistance)
        val point5 = Vector2(0.8333333f, walkDistance)
        val point6 = Vector2(1f, 0f)
        val meta2 = WorldConfig.integrate(point3, point4)
        val meta3 = WorldConfig.integrate(point5, point6)
        // 0.5277778 is 0.8333333 minus 0.30555555, the constant-walk section between the two
        // slowdowns that computeSpeed also uses.
        val meta = meta2 + walkDistance * 0.5277778f + meta3
        offset = computeOffset(animation, runDistance, meta / runDistance)
      }

      else -> offset = super.getAnimationOffset(animation)
    }
    return offset
  }

  override fun createPoseAnimation(pose: AnimalPose): ActorCommand {
    return DogChangePose(pose)
  }

  fun pickRandomAccessory() {
    val name = AnimationScheduler.pick(arrayOf("bone", "dinoSkull", "helmet", "chest"))
    loadAndRun { spineActor -> runDelayedScript(this, name, spineActor) }
  }

  // Reacts only to track 0. It returns early when the event belongs to the current track 0 entry
  // while a head track already exists, or when the data is queued. Otherwise it first removes the
  // listeners on tracks 2 and 1, so an earlier walking head chain cannot fire. It then chooses
  // overlays according to the new main animation.
  override fun onTrackEvent(trackIndex: Int, data: ActorTrackData, eventType: SpineTrackEntry?) {
    val dog = this.spineScript ?: return
    if ((trackIndex == 0)) {
      if (((eventType == trackEntries[0]) && dog.trackQueue.hasTrack(2)) || data.queue) {
        return
      }
      trackEntries[2]?.removeListener()
      trackEntries[1]?.removeListener()
      val tailAction: Pair<String, Float>
      if (happy) {
        tailAction = Pair("idle/tracks/tail_happy", 1f)
      } else {
        // When not happy, tail_happy can also be chosen, but at a reduced time scale between 0.4
        // and 0.6.
        tailAction = listOf(Pair("idle/tracks/tail_1", 1f), Pair("idle/tracks/tail_2", 1f), Pair("idle/tracks/tail_happy", Random.nextFloat() * 0.2f + 0.4f)).random(Random)
      }
      val headAction: Pair<String, Boolean>
      if ((headStickLevel > 0.5f)) {
        headAction = Pair("idle/tracks/head_stick", true)
      } else if (happy) {
        val list = listOf("idle/tracks/head_2" to false, "idle/tracks/head_barks" to false, "idle/tracks/head_breath" to false)
        headAction = list.random(Random)
      } else {
        val list = listOf("" + dog.spineActor.baseName + "/tracks/default_head" to false, "idle/tracks/head_barks" to false)
        headAction = list.random(Random)
      }
      // The branches are tested in order, so run/walk_run and run/run_walk are handled by the
      // first two sets. The later set that also lists them acts only on the start and end clips.
      if (setOf("run/run_walk", "walk/default", "walk/stay").contains(currentAnimations[0])) {
        applyWalkHeadAnimation(data.mixDuration)
      } else if (setOf("run/walk_run", "run/default").contains(currentAnimations[0])) {
        applyHeadAnimation(data.mixDuration)
      } else if (setOf("walk/start", "walk/end", "run/start", "run/end", "run/walk_run", "run/run_walk").contains(currentAnimations[0])) {
        // During start and end clips a head track is set only while the stick is held. Otherwise
        // track 2 keeps whatever it had.
        if ((headStickLevel > 0.5f)) {
          dog.trackQueue.setAnimation(2, ActorTrackData(headAction.first, headAction.second, false, data.restart, 0f, data.mixDuration))
        }
      } else if (currentAnimations[0].startsWith("idle/") && !currentAnimations[0].startsWith("idle/new")) {
        // Idle animations, excluding idle/new ones, get a tail track on track 1 and a stopped
        // head. The tail's time scale is then applied to track 1's entry.
        dog.trackQueue.setAnimation(1, ActorTrackData(tailAction.first, true, false, data.restart, 0f, data.mixDuration))
        dog.trackQueue.stop(2, if (data.mixDuration.isInfinite() || data.mixDuration.isNaN()) 0.3f else data.mixDuration)
        trackEntries[1]?.timeScale = tailAction.second
      } else if ((currentAnimations[0] == "jump/default")) {
        dog.trackQueue.stop(1, if (data.mixDuration.isInfinite() || data.mixDuration.isNaN()) 0.2f else data.mixDuration)
        dog.trackQueue.setAnimation(2, ActorTrackData("jump/default_head_stick", false, false))
      } else if (currentAnimations[0].startsWith("walk/turn")) {
        dog.trackQueue.stop(1, if (data.mixDuration.isInfinite() || data.mixDuration.isNaN()) 0.35f else data.mixDuration)
        dog.trackQueue.stop(2, if (data.mixDuration.isInfinite() || data.mixDuration.isNaN()) 0.35f else data.mixDuration)
      } else if ((currentAnimations[0] == "run/turn")) {
        dog.trackQueue.stop(1, if (data.mixDuration.isInfinite() || data.mixDuration.isNaN()) 0.35f else data.mixDuration)
        dog.trackQueue.stop(2, if (data.mixDuration.isInfinite() || data.mixDuration.isNaN()) 0.35f else data.mixDuration)
      } else {
        dog.trackQueue.stop(2, if (data.mixDuration.isInfinite() || data.mixDuration.isNaN()) 0.35f else data.mixDuration)
      }
    }
  }

  override fun computeSpeed(stateName: String, dt: Float): Float {
    val speed: Float
    // ratio is dt clamped to 0..1. The turn_walking_start case uses the raw dt instead: dt 0.25
    // gives a speed of 40 × 0.75 = 30.
    val ratio = dt.coerceIn(0f, 1f)
    when (stateName) {
      "entrance_script/start_run", "entrance_script/run", "entrance_script/end_run" -> speed = 40f
      "entrance_script/walking" -> speed = 40f
      "entrance_script/turn_walking_start" -> speed = 40f * (1f - dt)
      "walk/end" -> {
        val ratio2 = 0.96428573f
        // Full walkDistance (130) up to 0.96428573, then walkDistance × (1 − ratio3). For example,
        // ratio3 = 0.5 gives 65.
        speed = if ((ratio < ratio2)) {
          walkDistance
        } else {
          val ratio3 = WorldConfig.inverseLerp(ratio, ratio2, 1f)
          ratio3 * (0f - walkDistance) + walkDistance
        }
      }

      "walk/start" -> {
        // A quarter-power ease-in: ratio 0.0625 gives 0.5, so 130 × 0.5 = 65.
        speed = walkDistance * ratio.pow(0.25f)
      }

      "walk/stay" -> speed = 0f
      "run/end" -> {
        val ratio2 = 0.8333333f
        // Before 0.8333333 the speed blends from runDistance (420, at ratio4 = 0) toward
        // walkDistance (130, at ratio4 = 1). After it, the speed falls from walkDistance toward
        // zero, like walk/end.
        if ((ratio < ratio2)) {
          val ratio4 = WorldConfig.inverseLerp(ratio, 0f, 0.30555555f)
          speed = ratio4 * (walkDistance - runDistance) + runDistance
        } else {
          var ratio5 = WorldConfig.inverseLerp(ratio, ratio2, 1f)
          speed = ratio5 * (0f - walkDistance) + walkDistance
        }
      }

      "jump/default" -> {
        // The jump case needs a live track 0 entry and throws if there is none. Speed is scaled by
        // that entry's timeScale: with timeScale 1 it is 420 before ratio 0.36363637 and 130
        // after.
        val trackEntry = trackEntries[0] ?: error("Required value was null.")
        val timeScale = trackEntry.timeScale
        val speedR = if ((ratio < 0.36363637f)) runDistance else walkDistance
        speed = timeScale * speedR
      }

      else -> speed = super.computeSpeed(stateName, dt)
    }
    return speed
  }

  // Skipped entirely when Flags.skipStart is set. Otherwise the entrance runs asynchronously,
  // whereas queueAddEntranceScript waits for loadAndRun.
  fun start() {
    if (Flags.skipStart) {
      return
    }
    this.runScriptAsync(GrandpaDogScript { it.addEntrance() })
  }

  // Bone placement as an x offset plus a level. The JSON constructor and toJson use the same "x"
  // and "level" keys, so a saved value can be read back. The JSON constructor resolves the level
  // name through the village map.
  inner class BoneData {
    val offsetX: Float
    val level: Level.LevelId

    constructor(x: Float, levelId: Level.LevelId) {
      this.offsetX = x
      this.level = levelId
    }

    constructor(json: JsonObject) {
      offsetX = JsonUtils.getFloat(json, "x")
      val villageMap = villageLandscape.villageMap
      // The cast to String fails if the JSON has no "level" string.
      level = villageMap.getLevelType(JsonUtils.getString(json, "level") as String)
    }

    fun toJson(): JsonObject {
      val map = LinkedHashMap<String, JsonElement>()
      JsonUtils.putFloat(map, "x", offsetX)
      JsonUtils.putString(map, "level", level.getName())
      return JsonObject(map)
    }
  }

  companion object {
    private val sitIdleTracks = SequenceNames.generate("sit/idle_", 5, 1)
    private val lieIdleTracks = SequenceNames.generate("lie/on_paws/idle_", 4, 1)
    /**
     * Read-only views of the private idle track name arrays.
     */
    val sitTracks: Array<String>
      get() = sitIdleTracks

    val lieTracks: Array<String>
      get() = lieIdleTracks

    private val walkTracks = arrayOf<String>("walk/tracks/11_track", "walk/tracks/12_track", "walk/tracks/21_track", "walk/tracks/22_track", "walk/tracks/31_track", "walk/tracks/32_track", "walk/tracks/41_track", "walk/tracks/42_track", "walk/tracks/51_track", "walk/tracks/61_track", "walk/tracks/62_track", "walk/tracks/71_track", "walk/tracks/72_track", "walk/tracks/81_track", "walk/tracks/82_track", "walk/tracks/83_track", "walk/tracks/91_track", "walk/tracks/92_track", "walk/tracks/93_track")
    private val headIdleTracks = arrayOf<String>("idle/tracks/head_2", "idle/tracks/head_barks", "idle/tracks/head_breath")

    private fun runAddEntranceScript(dog: DogActor, spineActor: SpineActor) {
      dog.runScript(GrandpaDogScript { it.addEntrance() })
    }

    private fun runDelayedScript(dog: DogActor, name: String, spineActor: SpineActor) {
      // Any running activity is stopped before the dig script replaces it.
      dog.stopActivity()
      dog.runScript(GrandpaDogScript { it -> playAnimationScript(name, it) })
    }

    private fun playAnimationScript(animationName: String, actor: GrandpaDogScript) {
      actor.playDemoDig(animationName)
    }

    private fun runSitScript(dog: DogActor, spineActor: SpineActor) {
      dog.runScript(SitScript())
    }
  }
}
