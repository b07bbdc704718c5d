package street

import app.carriage.CarriageSymbol
import app.palette.MustangSymbol
import app.palette.PobedaSymbol
import app.palette.RoverSymbol
import app.palette.SchoolBusSymbol
import app.palette.TaxiSymbol
import app.palette.WvBugSymbol
import geom.Vector2
import part.LandscapePart
import rf.Man
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.TapEvent
import symbol.SymbolActor
import kotlin.math.abs
import kotlin.random.Random

/**
 * The street's traffic on the road at [distance]: one vehicle of each kind (the Mustang and the
 * taxi in a variant drawn for them) and the baby carriage, each going across the frame at its own
 * speed and coming back in from the other side, and the town people it is given. It ticks them,
 * hands them the stage's taps, and plays their sounds.
 */
class StreetLife(distance: Float) : LandscapePart("street", null) {
    val symbols = ArrayList<SymbolActor>()
    val men = ArrayList<Man>()
    private val speeds = HashMap<SymbolActor, Float>()
    private var time = 0L
    /**
     * Kept in one field so that dispose removes the very object that was added.
     */
    private val motionListener: (RsMotionEvent) -> Unit = ::onMotion

    init {
        this.distance = distance
    }

    override fun onInit() {
        super.onInit()
        val mustang = MustangSymbol(this)
        // Mustang variant 0 or 1, chosen at random each time the street starts.
        mustang.variant = Random.nextInt(2)
        val taxi = TaxiSymbol(this)
        taxi.taxiActive = Random.nextBoolean()
        val carriage = CarriageSymbol(this)
        val all = listOf(mustang, PobedaSymbol(this), RoverSymbol(this), SchoolBusSymbol(this), taxi, WvBugSymbol(this), carriage)
        // Spreads symbols evenly, each at the centre of its slot: with 7 symbols and width 1600,
        // the first stands at about 114.
        all.forEachIndexed { i, symbol ->
            symbol.x = frameWidth * (i + 0.5f) / all.size
            // Speeds are units a second: the carriage moves at 20, and vehicles at 60 plus 15 per
            // index, so 60 to 135.
            add(symbol, if (symbol == carriage) 20f else 60f + 15f * i)
        }
        view.stage.onMotion.add(motionListener)
    }

    private fun add(symbol: SymbolActor, speed: Float) {
        symbols.add(symbol)
        speeds[symbol] = speed
        displayObject.addChild(symbol)
        symbol.doStageAdded()
    }

    /** Puts the town person on the street, its sounds on the landscape's. */
    fun addMan(man: Man) {
        men.add(man)
        man.soundManager = landscape.context.soundManager
        displayObject.addChild(man)
    }

    override fun update() {
        super.update()
        val deltaMs = view.frameDelta
        // Street time adds up frame deltas; symbols check their pending end times against it.
        time += deltaMs
        for (symbol in symbols) {
            symbol.y = groundY(distance)
            // deltaMs is in milliseconds, so speed 60 over a 16 ms frame moves 0.96.
            symbol.x += speeds.getValue(symbol) * deltaMs / 1000f
            // Once wholly past the right edge, a symbol comes back in just off the left edge.
            if (symbol.x > frameWidth + symbol.streetLength) {
                symbol.x = -symbol.streetLength
            }
            symbol.tick(time)
        }
        for (man in men) {
            man.y = groundY(distance)
            man.tick(deltaMs)
        }
    }

    private fun onMotion(event: RsMotionEvent) {
        // Only touch-downs count.
        if (!event.isDown) return
        val point = Vector2()
        for (man in men) {
            man.globalToLocal(Vector2(event.x, event.y), point)
            // A person takes a tap within 60 to either side of its feet and up to 120 above them
            // (local y from -120 to 0).
            if (abs(point.values[0]) < MAN_REACH && point.values[1] in -2 * MAN_REACH..0f) {
                man.onTap.dispatch(TapEvent(event.x, event.y))
                // People are tested before vehicles, and the first hit takes the tap and stops the
                // search.
                return
            }
        }
        // Reversed so the last-added symbol, drawn on top, is tested first.
        for (symbol in symbols.reversed()) {
            symbol.globalToLocal(Vector2(event.x, event.y), point)
            if (symbol.hits(point.values[0], point.values[1])) {
                symbol.doTap(TapEvent(event.x, event.y))
                return
            }
        }
    }

    companion object {
        /** How far from a person's feet a tap reaches it, across and (twice) up. */
        private const val MAN_REACH = 60f
    }

    /** Plays the named sound at the volume. */
    fun playSound(name: String, volume: Float) {
        val channel = landscape.context.soundManager.createChannel(name)
        channel.volume = volume
        channel.play()
    }

    override fun dispose() {
        view.stage.onMotion.remove(motionListener)
        // Each symbol's dispose also detaches it from displayObject.
        symbols.forEach { it.dispose() }
        men.forEach { it.dispose() }
        super.dispose()
    }
}
