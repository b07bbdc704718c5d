/*
 * Runs a scripted scene in which grandpa carries a kite, lets it out on a physics rope and later
 * reels it back in before leaving. onPrepare builds four hidden actors: the kite, one rope from
 * his hand to the kite, and two loose tail ropes hanging from the kite's tip. onStart and onReset
 * queue commands; UnrollAction attaches the ropes and lengthens their joints, and RollUpAction
 * shortens them, detaches them and eases the kite back to his body. Every frame update either
 * steers the kite with wind and torque while ropesAttached is true, or snaps it to the
 * "center_obj" bone. The inner commands share rollProgress, ropesAttached and myJoints with the
 * scene.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.SetMode
import app.actor.command.WaitDoorCommand
import color.ColorTransformUtil
import math.Vector2
import math.WorldConfig
import physics.PhysicsEngine
import rs.core.task.TaskEvent
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.AtlasLoader
import rs.lib.mp.pixi.Convex
import rs.lib.mp.pixi.Path
import math.MathUtils
import village.walk.ActorHelper
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

class GrandpaKiteScene : GrandpaBaseScene("grandpa_kite") {
    private lateinit var kiteActor: LandscapeActor
    private lateinit var ropeActor: LandscapeActor
    private lateinit var freeRopeActor1: LandscapeActor
    private lateinit var freeRopeActor2: LandscapeActor
    /**
     * True only between attachRopes and detachRopes; update and RollUpAction switch behaviour on
     * it, and attachRopes returns early while it is set.
     */
    private var ropesAttached = false
    /**
     * Accumulates dtMs for whichever roll command is running; both commands reset it in execute
     * and treat 5 as the end of the roll.
     */
    private var rollProgress = 0f
    /**
     * Every actor built in onPrepare, kept so update can copy the tint onto each one and dispose
     * can release them.
     */
    private val myActors: MutableList<LandscapeActor> = ArrayList<LandscapeActor>()
    /**
     * Joint ids returned by addRopeShape; applyJointLengthFactor scales exactly these, so it does
     * nothing once the list is cleared.
     */
    private val myJoints = ArrayList<Number>()

    /**
     * Reels the kite in: it shrinks the rope joints over 5 units of progress, then drops the ropes
     * and eases the kite toward the bone.
     */
    inner class RollUpAction : ActorCommand() {
        private val myAction = "rollUp"

        override fun describe(): String {
            return this.myAction
        }

        override fun execute() {
            this@GrandpaKiteScene.rollProgress = 0f
            this@GrandpaKiteScene.trackQueue.play(0, "stand", true)
        }

        override fun update(dtMs: Float) {
            rollProgress += dtMs
            // Clamps progress into 0..1, so a progress of 2.5 gives t = 0.5 and a joint factor of
            // 0.5.
            val t = min(max(this@GrandpaKiteScene.rollProgress / 5f, 0f), 1f)
            applyJointLengthFactor(1f - t)
            var isComplete = false
            // Ropes are detached once, at the first update that reaches 5, and the block below
            // then takes over the kite.
            if (this@GrandpaKiteScene.ropesAttached && this@GrandpaKiteScene.rollProgress >= 5f) {
                this@GrandpaKiteScene.detachRopes()
            }
            if (!this@GrandpaKiteScene.ropesAttached) {
                val centerObjPoint = this@GrandpaKiteScene.spineActor.getBoneWorldPosition("center_obj")
                val currentAngle = maxKiteAngle * -MathUtils.directionSign(this@GrandpaKiteScene.actor.getDirection())
                val kite = kiteActor

                // Keeps exp(-4·dtMs) of the remaining gap, so dtMs 0.25 keeps about 0.368 of it;
                // two steps of 0.125 give the same result, so the easing is independent of frame
                // rate.
                val d = exp((-dtMs * 4).toDouble())
                val dt = d.toFloat()
                kite.setWorldX(centerObjPoint.getData()[0] + (kite.getWorldX() - centerObjPoint.getData()[0]) * dt)
                kite.setWorldY(centerObjPoint.getData()[1] + (kite.getWorldY() - centerObjPoint.getData()[1]) * dt)
                kite.setRotation(WorldConfig.interpolate(currentAngle, kite.getRotation(), dt))
                // The kite counts as home once x and y are both within 1 unit of the bone; while
                // the ropes stay attached this remains false.
                isComplete =
                    abs(kite.getWorldX() - centerObjPoint.getData()[0]) < 1 && abs(kite.getWorldY() - centerObjPoint.getData()[1]) < 1 && abs(
                        kite.getRotation() - 0
                    ) < 1
            }
            // The lambda reads isComplete as computed in this update, and it is handed to
            // moveUntil together with dtMs.
            moveUntil(dtMs, { isComplete })
        }
    }

    /**
     * Makes the kite visible and finishes at once, so the queue moves on to the next command in
     * the same pass.
     */
    inner class ShowKiteAction : ActorCommand() {
        private val myAction = "showKite"

        override fun describe(): String {
            return this.myAction
        }

        override fun execute() {
            kiteActor.setVisible(true)
            finish()
        }
    }

    /**
     * Lets the kite out by growing the rope joints from zero to full length over 5 units of
     * progress.
     */
    inner class UnrollAction : ActorCommand() {
        private val myAction = "unroll"

        override fun describe(): String {
            return this.myAction
        }

        override fun execute() {
            this@GrandpaKiteScene.rollProgress = 0f
            // Ropes must be attached before the next call, because applyJointLengthFactor only
            // touches joints already in myJoints; reversed, the new joints would keep their full
            // length.
            this@GrandpaKiteScene.attachRopes()
            this@GrandpaKiteScene.applyJointLengthFactor(0f)
            this@GrandpaKiteScene.trackQueue.play(0, "stand", true)
        }

        override fun update(dtMs: Float) {
            rollProgress += dtMs
            val t = min(max(this@GrandpaKiteScene.rollProgress / 5f, 0f), 1f)
            applyJointLengthFactor(t)

            // Ends purely on time; nothing waits for the kite to settle.
            val isComplete = this@GrandpaKiteScene.rollProgress >= 5f
            moveUntil(dtMs, { isComplete })
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        // Rhombus 44 wide (x −22..22) and 93 tall (y −33..60); point 2, (0, 60), is the tip that
        // every rope attaches to.
        val polygon = arrayOf<Vector2>(
            Vector2(0f, -33f),
            Vector2(22f, 0f),
            Vector2(0f, 60f),
            Vector2(-22f, 0f)
        )

        val convexShape = Convex()
        convexShape.setColor(0xffffff)
        convexShape.setPoints(polygon)

        // Maps each vertex into 0..1 texture space with (x+22)/44 and (y+33)/93; for example (22,
        // 0) becomes (1, 33/93 ≈ 0.355).
        val uvPolygon = arrayOf<Vector2>(
            Vector2((0f + 22) / 44, (-33f + 33) / 93),
            Vector2((22f + 22) / 44, (0f + 33) / 93),
            Vector2((0f + 22) / 44, (60f + 33) / 93),
            Vector2((-22f + 22) / 44, (0f + 33) / 93)
        )

        convexShape.setUvs(uvPolygon)

        kiteActor = LandscapeActor(this.landscapeView, convexShape)
        actor.addChild(kiteActor)
        myActors.add(kiteActor)
        kiteActor.setVisible(false)
        kiteActor.setCoordinateSpace(1)
        kiteActor.setWorldX(actor.getWorldX())
        // Puts the tip at world Y −300, since −300 − 60 gives −360 for the kite and the tip offset
        // adds 60 back.
        kiteActor.setWorldY(-300f - convexShape.getPoints()[2].getData()[1])
        kiteActor.setWorldZ(actor.getWorldZ())
        kiteActor.setRotation(0f)


        // load rope actor

        val ropePolyPoints = ArrayList<Vector2>()
        // Fifteen points (indices 0..14) spaced 20 apart above the actor, matching ropeStep 14 in
        // attachRopes, which overwrites them all.
        for (i in 0..14) {
            ropePolyPoints.add(Vector2(actor.getWorldX(), actor.getWorldY() - 50 - i * 20))
        }
        val ropeCanvas = Path(
            this.landscapeContext.getStage().getGlContext(),
            this.landscapeContext.getContainer()
        )
        ropeCanvas.setColor(0xffffff)
        ropeCanvas.setThickness(1f)
        ropeCanvas.setSubdivisions(4)
        ropeCanvas.setPoints(ropePolyPoints.toTypedArray())
        ropeActor = LandscapeActor(this.landscapeView, ropeCanvas)
        actor.addChild(ropeActor)
        myActors.add(ropeActor)
        ropeActor.setVisible(false)
        ropeActor.setCoordinateSpace(1)
        ropeActor.setWorldX(0f)
        ropeActor.setWorldY(0f)
        ropeActor.setWorldZ(actor.getWorldZ())

        // load free rope actor

        val freeRopePoly1 = ArrayList<Vector2>()
        // Eight points hanging from the kite tip, 36 apart; attachRopes later moves them all onto
        // the connection point.
        for (i in 0..7) {
            freeRopePoly1.add(
                Vector2(
                    kiteActor.getWorldX() + convexShape.getPoints()[2].getData()[0],
                    kiteActor.getWorldY() + convexShape.getPoints()[2].getData()[1] + i * 36f
                )
            )
        }
        val freeRopeCanvas1 = Path(
            this.landscapeContext.getStage().getGlContext(),
            this.landscapeContext.getContainer(),
            true
        )
        freeRopeCanvas1.setColor(0xffffff)
        freeRopeCanvas1.setThickness(4f)
        freeRopeCanvas1.setSubdivisions(4)
        freeRopeCanvas1.setPoints(freeRopePoly1.toTypedArray())
        freeRopeActor1 = LandscapeActor(this.landscapeView, freeRopeCanvas1)
        actor.addChild(freeRopeActor1)
        myActors.add(freeRopeActor1)
        freeRopeActor1.setVisible(false)
        freeRopeActor1.setCoordinateSpace(1)
        freeRopeActor1.setWorldX(0f)
        freeRopeActor1.setWorldY(0f)
        freeRopeActor1.setWorldZ(actor.getWorldZ())

        // other free rope actor

        val freeRopePoly2 = ArrayList<Vector2>()
        // Same layout as the first tail, but with 24-unit spacing.
        for (i in 0..7) {
            freeRopePoly2.add(
                Vector2(
                    kiteActor.getWorldX() + convexShape.getPoints()[2].getData()[0],
                    kiteActor.getWorldY() + convexShape.getPoints()[2].getData()[1] + i * 24
                )
            )
        }
        val freeRopeCanvas2 = Path(
            this.landscapeContext.getStage().getGlContext(),
            this.landscapeContext.getContainer(),
            true
        )
        freeRopeCanvas2.setColor(0xffffff)
        freeRopeCanvas2.setThickness(4f)
        freeRopeCanvas2.setSubdivisions(4)
        freeRopeCanvas2.setPoints(freeRopePoly2.toTypedArray())
        freeRopeActor2 = LandscapeActor(this.landscapeView, freeRopeCanvas2)
        actor.addChild(freeRopeActor2)
        myActors.add(freeRopeActor2)
        freeRopeActor2.setVisible(false)
        freeRopeActor2.setCoordinateSpace(1)
        freeRopeActor2.setWorldX(0f)
        freeRopeActor2.setWorldY(0f)
        freeRopeActor2.setWorldZ(actor.getWorldZ())

        // load shapes

        val loader = AtlasLoader(
            this.landscapeView.getRenderer(),
            villageLandscape.getAssetPath() + "/kite",
            4
        )
        // Textures arrive asynchronously; until the loader finishes, the kite and both tails carry
        // only their 0xffffff colour and no texture.
        loader.onFinishSignal.add({ t1: TaskEvent ->
            this.loadKiteShapes(
                loader,
                convexShape,
                freeRopeCanvas1,
                freeRopeCanvas2,
                t1
            )
        })
        loader.start()
    }

    private fun loadKiteShapes(
        loader: AtlasLoader,
        convexShape: Convex,
        freeRopeCanvas1: Path,
        freeRopeCanvas2: Path,
        t: TaskEvent
    ) {
        // Looks up three textures by name and puts the rhombus texture on the kite and one rope
        // texture on each tail; the main rope gets none.
        val atlas = loader.getAtlas()
        val rhombPoly = atlas.getTexture("rhomb_classic")
        convexShape.setTexture(rhombPoly)
        val ropePoly1 = atlas.getTexture("rope1")
        freeRopeCanvas1.setTexture(ropePoly1)
        val ropePoly2 = atlas.getTexture("rope2")
        freeRopeCanvas2.setTexture(ropePoly2)
    }

    /**
     * Clears the joint ids and disposes each owned actor; emptying myActors means a repeated
     * dispose finds nothing to release.
     */
    override fun dispose() {
        super.dispose()
        myJoints.clear()
        for (child in myActors) {
            child.dispose()
        }
        myActors.clear()
        villageLandscape.onScriptDispose()
    }

    /**
     * With flag 1 grandpa starts placed at node 2; otherwise he waits for the door, enters and
     * turns. In both cases he shows the kite, walks to 1 and unrolls it, in that order.
     */
    override fun onStart() {
        if (this.hasFlag(1)) {
            this.setPositionToNodeWithOffset(2, Vector2(0f))
            this.enqueueCommand(ShowKiteAction())
        } else {
            this.enqueueCommand(WaitDoorCommand())
            this.enterScene()
            enqueueCommand(ShowKiteAction())
            this.enqueueCommand(Turn(2))
        }
        this.enqueueCommand(ActorHelper.WalkTo(1))
        enqueueCommand(UnrollAction())
    }

    override fun onReset() {
        // If more than 180 s have passed, the kite is rolled up and grandpa goes home.
        // Otherwise he runs and plays animations 9 and 3 before the next reset.
        if (this.elapsedTime > 180f) {
            enqueueCommand(SetMode("walk"))
            this.enqueueCommand(AnimateCommand(2))
            // Queued before the exit so the ropes are detached and the kite is back at his body
            // before he walks out.
            enqueueCommand(RollUpAction())
            this.enqueueCommand(WaitDoorCommand())
            val s = createExitCommand()
            // The exit leaves the door open.
            s.setCloseDoor(false)
            this.enqueueCommand(s)
            this.enqueueCommand(FinishCommand())
        } else {
            enqueueCommand(SetMode("run"))
            this.enqueueCommand(AnimateCommand(9))
            this.enqueueCommand(AnimateCommand(3))
        }
    }

    override fun update(deltaMs: Long) {
        super.update(deltaMs)

        if (ropesAttached) {
            // Scales the landscape's wind speed by 50 before handing it to the physics world with
            // the current clock time.
            val wind = villageLandscape.getContext().getWindSpeed() * 50
            val world = PhysicsEngine.getSystem().getWorld()
            world.setWind(landscapeView.getContext().getClock().getTime(), wind, 0f)
            val spineActor = this.spineActor
            val objectP = spineActor.getBoneWorldPosition("object_l")
            val rope = ropeActor
            // Pins the rope's first physics body to the "object_l" bone each frame, so the rope's
            // start follows grandpa's hand.
            val ropeBodyId = rope.getPhysicsBody().get(0).toLong()
            world.setBodyPosition(ropeBodyId, objectP.getData()[0], objectP.getData()[1])
            // wrap the kite rotation into [-PI, PI)
            val angle: Float = kiteActor.getRotation()
            var bodyAngle = (angle + PI.toFloat()) % (2 * PI).toFloat()
            // Kotlin's % keeps the sign of the dividend, so a negative remainder is lifted by 2π;
            // for example −4 gives −0.858 + 2π = 5.425, then 5.425 − π = 2.283.
            if (bodyAngle < 0) {
                bodyAngle += (2 * PI).toFloat()
            }
            val kiteAngle = bodyAngle - PI.toFloat()
            val direction = sign(kiteAngle)
            // Torque is 90·sign(a)·(π/2 − |a|), zero at a = ±π/2; for a = 0.5 it is 90 × 1.071 ≈
            // 96.4.
            val torqueFactor = (PI / 2).toFloat() - abs(kiteAngle)
            val kite = kiteActor
            kite.applyTorque(60.0f * 1.5f * direction * torqueFactor)
        } else {
            // Skips snapping while RollUpAction runs, because that command eases the kite itself
            // and a snap here would override the easing.
            if (this.commandQueue.currentType != RollUpAction::class) {
                val centerObjPoint = spineActor.getBoneWorldPosition("center_obj")
                val kite = kiteActor
                kite.setWorldX(centerObjPoint.getData()[0])
                kite.setWorldY(centerObjPoint.getData()[1])
                kite.setWorldZ(actor.getWorldZ())
                // Holds the kite at maxKiteAngle, with the sign opposite to grandpa's facing
                // direction.
                kite.setRotation(maxKiteAngle * -MathUtils.directionSign(actor.getDirection()))
            }
        }
        // Copies grandpa's colour transform to every owned actor each frame so the kite and ropes
        // share his tint.
        for (child in myActors) {
            ColorTransformUtil.copy(
                actor.content.requestColorTransform(),
                child.content.requestColorTransform()
            )
        }
    }

    /**
     * Applies one factor to every stored joint; 0 collapses them and 1 gives full length, as
     * driven by the roll commands.
     */
    private fun applyJointLengthFactor(factor: Float) {
        val world = PhysicsEngine.getSystem().getWorld()
        for (joint in myJoints) {
            world.setJointLengthFactor(joint.toLong(), factor)
        }
    }

    /**
     * Builds the physics setup: a body for the kite, a rope from the hand bone to the kite tip,
     * and two tails, each joined to the tip.
     */
    private fun attachRopes() {
        if (ropesAttached) return
        ropesAttached = true
        val shape = kiteActor.content as Convex
        kiteActor.addConvexShape(3.0f, 0.5f, 1.0f, 0.3f, -1.2f, -25.0f)
        val spineActor = this.spineActor
        val objectPoint = spineActor.getBoneWorldPosition("object_l")
        val worldPos = kiteActor.getWorldPositionXY()
        // The tip offset is rotated by the kite's rotation, converted from radians to degrees,
        // then added to the kite position to give the connection point.
        val connectionPoint = worldPos.add(
            shape.getPoints().get(2).rotate(Math.toDegrees(kiteActor.getRotation().toDouble()).toFloat())
        )

        val shapeCanvas0 = ropeActor.content as Path
        val ropePoly = shapeCanvas0.getPoints()
        val ropeStep = 14
        // Spreads the points evenly from hand to tip at fraction i/14, so i = 7 lands halfway.
        for (i in 0..ropeStep) {
            ropePoly[i] =
                objectPoint.add(
                    connectionPoint.sub(objectPoint).mul(i / ropeStep.toFloat())
                )
        }
        ropeActor.setVisible(true)
        // The rope's length comes from the path just laid out, and the ids it returns are
        // collected for later length scaling.
        myJoints.addAll(
            ropeActor.addRopeShape(
                shapeCanvas0.getLength(),
                0.1f, Vector2(0f, 10f), 0f, true, true
            )
        )
        kiteActor.addJointBall(
            ropeActor,
            0,
            ropeStep,
            shape.getPoints().get(2),
            Vector2(0f, 0f)
        )

        // attach first free rope

        val shapeCanvas1 = freeRopeActor1.content as Path
        val ropePolyFree1 = shapeCanvas1.getPoints()
        // Every tail point starts on the connection point, and each tail is given twice the main
        // rope's length.
        ropePolyFree1.fill(connectionPoint)
        freeRopeActor1.setVisible(true)
        myJoints.addAll(
            freeRopeActor1.addRopeShape(
                shapeCanvas0.getLength() * 2f,
                0.1f, Vector2(0f, 18f), 1.3f, true
            )
        )
        kiteActor.addJointBall(
            freeRopeActor1,
            0,
            0,
            shape.getPoints().get(2),
            Vector2(0f)
        )

        // attach other free rope

        val shapeCanvas2 = freeRopeActor2.content as Path
        val ropePolyFree2 = shapeCanvas2.getPoints()
        ropePolyFree2.fill(connectionPoint)
        freeRopeActor2.setVisible(true)
        myJoints.addAll(
            freeRopeActor2.addRopeShape(
                shapeCanvas0.getLength() * 2f,
                0.1f, Vector2(0f, 12f), 1.3f, true
            )
        )
        kiteActor.addJointBall(
            freeRopeActor2,
            0,
            0,
            shape.getPoints().get(2),
            Vector2(0f)
        )
    }

    /**
     * Clears the joint ids first, so later applyJointLengthFactor calls do nothing. It then
     * removes every physics shape, hides the ropes and drops the flag, which makes update go back
     * to snapping the kite to the bone.
     */
    private fun detachRopes() {
        myJoints.clear()
        kiteActor.removeShape()
        ropeActor.removeShape()
        freeRopeActor1.removeShape()
        freeRopeActor2.removeShape()

        freeRopeActor1.setVisible(false)
        freeRopeActor2.setVisible(false)
        freeRopeActor1.setVisible(false)
        ropeActor.setVisible(false)
        ropesAttached = false
    }

    companion object {
        // 40 degrees in radians
        val maxKiteAngle = 0.6981317f
    }
}
