/*
 * Describes one level of a level map: an id, a scale, optional layer targets and start and end
 * animations, with drawing left to subclasses. Finding neighbouring levels is delegated to
 * baseMap, which LevelMap.renderAll assigns.
 */
package app.arena

import ui.View
import village.Target

/**
 * The JvmName renames the property getter so that it does not clash on the JVM with the explicit
 * getScale() below.
 */
abstract class Level(private val baseId: LevelId, @get:JvmName("scaleValue") val scale: Float) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so
     * getNextLevel and getPreviousLevel fail until it is set.
     */
    lateinit var baseMap: LevelMap

    private var startAnim: LevelAnimation? = null
    private var endAnim: LevelAnimation? = null

    private var layers: Array<Target> = arrayOf()

    open fun renderAll(view: View) {
        draw(view)
    }

    fun getLevelId(): LevelId {
        return baseId
    }

    fun getNextLevel(): Level? {
        return baseMap.getNextLevel(baseId)
    }

    fun getPreviousLevel(): Level? {
        return baseMap.getPreviousLevel(baseId)
    }

    abstract fun draw(view: View)

    fun getLayers(): Array<Target> {
        return layers;
    }

    fun setLayers(layers: Array<Target>) {
        this.layers = layers
    }

    class LevelAnimation(
        private val animName: String,
        private val looping: Boolean
    ) {
        fun getAnimName(): String {
            return animName
        }

        fun isLooping(): Boolean {
            return looping
        }
    }

    interface LevelId {
        fun getName(): String

        companion object {
            private val undefinedId = object : LevelId {
                override fun getName(): String {
                    return "undef"
                }
            }

            fun none(): LevelId {
                return undefinedId
            }
        }
    }

    open fun getEndAnim(): LevelAnimation? {
        return endAnim
    }

    open fun getStartAnim(): LevelAnimation? {
        return startAnim
    }

    fun getScale(): Float {
        return scale
    }
}
