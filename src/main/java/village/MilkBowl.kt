/*
 * Keeps one bowl actor that is loaded once, placed full near navigation node 2, and later
 * disposed. Its fill drives a stopped full_to_empty animation by seeking the track time. The fill
 * setter needs fullToEmptyTrack, which emptyBowl sets only after loading. Placement posts a sticky
 * milk_bowl event, and remove cancels it.
 */
package village

import landscape.spine.SpineActor
import rs.lib.mp.spine.SpineTrackEntry
import events.EventBus
import v6.Vector2
import kotlin.math.max
import kotlin.math.min

class MilkBowl(private val arena: VillageArena) {
    companion object {
        private val bowlSize = Vector2(43f, 55f)
        val bowlY = bowlSize.values.get(1) - 20f
    }
    private var bowl: SpineActor? = null
    var fill: Float = 1f
        set(value) {
            if (field == value) return

            // Clamps to 0..1 and maps full to time 0 and empty to time 1, floored to whole 30ths:
            // fill 0.33 gives (0.67*30)=20 frames, so about 0.667.
            field = min(1f, max(0f, value))
            // Track time is snapped to whole frames at 30 fps
            val trackTime = ((1 - field)*30).toInt() / 30f
            fullToEmptyTrack.setTrackTime(trackTime)
        }
    private lateinit var fullToEmptyTrack: SpineTrackEntry
    var active:Boolean = false

    /** Whether a serve or a drink holds the bowl. */
    var isActive: Boolean
        get() = active
        @JvmName("setIsActive") set(value) {
            active = value
        }

    /** Shows the bowl, if it stands on the ground. */
    fun show() {
        bowl?.setVisible(true)
    }

    fun load() {
        getOrLoad {
            emptyBowl(it)
        }
    }

    fun isAttached(): Boolean = (bowl?.parent != null)

    fun hasFill() = fill > 0

    private fun emptyBowl(bowl: SpineActor) {
        if (bowl.parent != null) {
            arena.container.removeChild(bowl)
        }
        bowl.spineObject.setDefaultMix(0f)
        // Stopping the track keeps it paused, so only the fill setter moves it through the
        // animation.
        fullToEmptyTrack = bowl.spineObject.setAnimation(0, "full_to_empty", false)
        fullToEmptyTrack.stop()
        fill = 1f
        bowl.setWorldPositionXZ(arena.navigation.getNode(2).position.add(bowlSize))
        bowl.worldY = 2f
        bowl.setVisible(true)
        arena.container.addChild(bowl)
        arena.eventBus.post(EventBus.Event("milk_bowl", null, sticky = true))
    }

    fun getOrLoad(f: ((SpineActor) -> Unit)? = null): SpineActor {
        // An existing bowl runs f at once if loaded, or on its loaded signal if not; a loaded bowl
        // with no f returns straight away.
        bowl?.let { result ->
            if (result.isLoaded) {
                f?.invoke(result)?:return result
            } else {
                result.loadedSignal.add {
                    f?.invoke(result)
                }
            }
            return result
        }

        val result = SpineActor(arena.landscapeView)
        result.name = "bowl"
        result.skinName = "grandma"
        result.assetName = result.skinName
        result.attachmentNames = arrayOf(result.name + ".skel")
        result.setPendingAnimation("animation")
        result.scale = 0.78f
        // The field is set before loading, so later calls reuse this actor and wait on its signal.
        bowl = result
        result.loadAndRun {
            f?.invoke(result)
        }
        return result
    }

    fun remove() {
        bowl?.let {
            if (it.parent != null) {
                arena.container.removeChild(it)
            }
            it.dispose()
            bowl = null
            arena.eventBus.cancel("milk_bowl")
        }
    }
}
