/*
 * Builds a fixed navigation graph for the village landscape. When the landscape info flag
 * "show_nav_graph" is on, it draws the graph in the arena container. The graph is built lazily on
 * the first read of navGraph and then reused. refresh compares the flag with whether drawn items
 * are still attached and clears everything on a change. When the flag is on, it draws two boundary
 * flags, one line per edge and one labelled circle per node. Every drawn object goes through
 * addDebugItem, so clearDebugItems can remove it later.
 */
package village

import l6.Navigation
import r6.FontRegistry
import v6.Vector2
import w6.TextFactory
import w6.TextFormat
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import rs.lib.mp.pixi.Circle
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Line

class NavGraphDebugView(
    private val arena: NewYearArena
) {
    /**
     * Every object this view added, removed together.
     */
    private val debugItems = mutableListOf<DisplayObject>()
    /**
     * buildNavGraph runs once, on the first navGraph access.
     */
    private val graphLazy = lazy(this::buildNavGraph)

    val container: DisplayObjectContainer
        get() = arena.container

    val navGraph: Navigation
        get() = graphLazy.value

    /**
     * Throws ClassCastException if the arena landscape is not a NewYearLandscape.
     */
    val villageLandscape: NewYearLandscape
        get() = arena.landscape as NewYearLandscape

    private fun addDebugItem(item: DisplayObject) {
        container.addChild(item)
        debugItems.add(item)
    }

    private fun addBoundaryMarkers() {
        val info = villageLandscape.getInfo()
        // Throws IllegalStateException when the manifest lacks orientation info for 1.
        val orientationInfo = checkNotNull(info.manifest.getOrientationInfo(1))
        val z = NewYearLandscape.baseWidth
        val scale = villageLandscape.view.scale
        val pivotX = orientationInfo.pivot.values[0] * scale
        // The flags sit at pivot ± half the scaled width: a pivot of 500, width 400 and scale 1
        // give x positions 300 and 700, projected at z = baseWidth.
        val halfWidth = orientationInfo.undisclosedSize.width * scale / 2f
        if (villageLandscape.context.isDebug) {
            villageLandscape.view.getOrigin().values[0]
        }
        val leftFlag = FlagActor(villageLandscape.view)
        leftFlag.color = 0xC67711
        leftFlag.worldX = villageLandscape.projector.projectX(pivotX - halfWidth + 0f, z)
        leftFlag.worldZ = z
        addDebugItem(leftFlag)
        val rightFlag = FlagActor(villageLandscape.view)
        rightFlag.color = 0xC67711
        rightFlag.setWorldX(villageLandscape.projector.projectX(pivotX + halfWidth - 0f, z))
        rightFlag.setWorldZ(z)
        addDebugItem(rightFlag)
    }

    /**
     * Node positions hold x in values[0] and z in values[1]. Edge ends are projected at ground
     * height y = 0. Each edge becomes a faint line and each node a circle of radius 15 at its
     * world position.
     */
    private fun addGraphDebugShapes() {
        val graph = navGraph
        val projector = villageLandscape.projector
        for (i in 0 until graph.edgeCount) {
            // Throws IllegalStateException if an index below edgeCount returns no edge.
            val edge = checkNotNull(graph.getEdge(i))
            val n1 = graph.getNode(edge.fromId)
            val pos1 = n1.getPosition()
            val n2 = graph.getNode(edge.toId)
            val pos2 = n2.getPosition()
            val edgeLine = Line()
            edgeLine.setColor(0xAAAAAA)
            edgeLine.alpha = 0.25f
            edgeLine.setStart(
                Vector2(
                    projector.projectX(pos1.values[0], pos1.values[1]),
                    projector.projectY(0f, pos1.values[1])
                )
            )
            edgeLine.setEnd(
                Vector2(
                    projector.projectX(pos2.values[0], pos2.values[1]),
                    projector.projectY(0f, pos2.values[1])
                )
            )
            edgeLine.thickness = 1f
            val edgeActor = LandscapeActor(villageLandscape.view, edgeLine)
            edgeActor.setName("debug_edge")
            addDebugItem(edgeActor)
        }
        for (entry in graph.nodes.entries) {
            val node = entry.value
            val pos = node.getPosition()
            val circle = Circle()
            circle.setColor(0x888888)
            circle.alpha = 0.45f
            circle.setRadius(15f)
            val nodeActor = LandscapeActor(villageLandscape.view, circle)
            nodeActor.setName("debug_node")
            nodeActor.setWorldX(pos.values[0])
            nodeActor.setWorldY(0f)
            nodeActor.setWorldZ(pos.values[1])
            addDebugItem(nodeActor)
            val format = TextFormat(FontRegistry.`default`(), 18)
            val label = TextFactory.create(format)
            // The node's id is its map key, shown as an integer.
            label.setText(entry.key.toInt().toString())
            // Centres the label on the circle, with a small offset.
            label.x = -label.width / 2f + 1
            label.y = -label.height / 2f + 2
            label.color = 0
            label.alpha = 0.7f
            nodeActor.addChild(label)
        }
    }

    /**
     * Node ids are not contiguous and only need to match the ids used in connect. putNode defaults
     * z to initialZ, the front row. The other rows are derived from validAreaHeight and
     * fenceLength.
     */
    private fun buildNavGraph(): Navigation {
        val g = Navigation()
        val initialZ = NewYearLandscape.baseWidth

        fun putNode(id: Int, x: Float, z: Float = initialZ) {
            g.putNode(id, Vector2(x, z))
        }

        fun connect(a: Int, b: Int) {
            g.connect(a, b)
        }


        // shift is 0, so every x below is used as written.
        val shift = 0f
        putNode(0, 0f + shift)
        putNode(1, 150f + shift)
        putNode(5, -170f + shift)
        putNode(23, -351.56247f + shift)
        putNode(47, -453.12497f + shift)
        putNode(48, 281.24997f + shift)

        putNode(24, -1249.9999f + shift)
        putNode(21, 640.62494f + shift)
        putNode(22, 1437.4999f + shift)
        putNode(35, -650f + shift, initialZ + 120f)
        putNode(33, -820f + shift, initialZ + 76f)

        // The row shared by the house-area nodes; a few of them add 10 to 30 to spread along z.
        val houseAreaZ = NewYearLandscape.fenceLength - 200f

        val height = NewYearLandscape.validAreaHeight
        // A house-side row, 140 beyond validAreaHeight.
        val houseZ = height + 140

        putNode(12, -460f + shift, houseZ)
        putNode(14, -510f + shift, height + 260f)
        putNode(15, -510f + shift, houseAreaZ)

        putNode(20, 234.37498f + shift, houseZ)
        putNode(13, 249.99998f + shift, height + 240)
        putNode(11, 218.74998f + shift, houseAreaZ)

        putNode(42, 328.12497f + shift, houseAreaZ)
        putNode(46, -60f + shift, initialZ-150f)

        putNode(10, -437.49997f + shift, houseAreaZ)
        putNode(29, 517.18744f + shift, houseAreaZ)
        putNode(30, 703.12494f + shift, houseAreaZ)
        putNode(31, 1249.9999f, houseAreaZ + 10f)
        putNode(32, 2812.4998f, houseAreaZ + 20f)

        putNode(37, -1312.4999f, houseAreaZ + 30f)
        putNode(43, -650f + shift, houseAreaZ)
        putNode(38, -1718.7499f, houseAreaZ + 30f)
        putNode(39, -2343.7498f, houseAreaZ + 30f)
        putNode(25, 390.62497f, height + 80)
        putNode(26, 499.99997f, height + 80)
        putNode(27, 0f, houseAreaZ + 20f)
        putNode(28, 993.74994f, houseAreaZ)

        putNode(9, 0f - 100f + shift, height + 0)

        putNode(34, -218.74998f + shift, height + 0)
        putNode(2, 94f + shift, height + 0)
        putNode(3, 180f + shift, height + 0)

        putNode(18, 50f + shift + 120f + 100f, height - 80f)
        putNode(40, 50f + shift + 120f + 100f + 110f, height - 80f)

        putNode(8, -470f + shift, height - 180f)
        putNode(7, -140f + shift, height - 180f)
        putNode(51, -40f + shift, height - 180f)
        putNode(52, 40f + shift, height + 0 * 140f - 180f)
        putNode(50, 170f + shift, height - 180f)
        putNode(49, 320f + shift, height + 0 * 140f - 180f)

        putNode(36, -499.99997f + shift, height + 0)
        // This node uses absolute coordinates rather than one of the derived rows.
        putNode(44, -1400f, 1100f)
        putNode(45, -359.37497f + shift, height + 0)

        // Links nodes by id; every id linked here is put above.
        connect(1, 48)
        connect(48, 21)
        connect(21, 22)
        connect(0, 1)

        connect(0, 52)
        connect(52, 2)

        connect(0, 46)

        connect(2, 3)
        connect(2, 50)
        connect(50, 1)

        connect(24, 5)
        connect(5, 23)
        connect(23, 47)
        connect(23, 47)
        connect(47, 8)


        connect(5, 0)
        connect(5, 7)
        connect(7, 51)
        connect(51, 52)
        connect(52, 50)
        connect(50, 49)
        connect(18, 49)
        connect(49, 48)

        connect(7, 9)
        connect(9, 51)
        connect(51, 0)

        connect(7, 8)

        connect(8, 36)
        connect(12, 43)
        connect(34, 45)
        connect(45, 36)

        connect(36, 43)
        connect(36, 44)

        connect(9, 34)
        connect(9, 2)

        connect(3, 18)
        connect(18, 40)
        connect(8, 35)
        connect(35, 33)
        connect(45, 12)

        connect(12, 14)
        connect(14, 15)
        connect(15, 10)
        connect(10, 11)
        connect(15, 11)
        connect(11, 42)
        connect(42, 29)
        connect(29, 30)
        connect(30, 31)
        connect(31, 32)

        connect(15, 43)
        connect(43, 37)
        connect(37, 38)
        connect(38, 39)

        connect(11, 13)
        connect(42, 20)
        connect(13, 20)


        connect(20, 3)

        connect(3, 25)
        connect(20, 25)
        connect(25, 26)


        return g
    }

    /**
     * Only the first item's parent is checked: once it is detached, the view counts as cleared.
     */
    private fun hasDebugItems() = debugItems.isNotEmpty() && debugItems[0].parent != null

    private fun clearDebugItems() {
        for (item in debugItems) {
            // Each item is removed from whatever parent it has now, and then the list is emptied.
            item.parent?.removeChild(item)
        }
        debugItems.clear()
    }

    fun refresh() {
        val realDebugOn = villageLandscape.getInfo().getBoolean("show_nav_graph")
        // For example, a flag that is on while items are attached leaves everything unchanged. A
        // flag that is off while items are attached clears them and returns.
        if (hasDebugItems() == realDebugOn) return
        clearDebugItems()
        if (!realDebugOn) return
        addBoundaryMarkers()
        addGraphDebugShapes()
    }

    companion object
}
