/*
 * Runs grandpa's trip to the well. He either starts at node 33 or leaves the house by exit 1 and
 * is animated there. He then draws water, runs AnimateCommand(2), waits for the door and goes back
 * in through a home-in behaviour cued on the well clips. While walking he uses the well's bucket
 * clips, whose speed comes from his walk distance and speed. TakeWaterAction drives the well's own
 * spine from his track 0, so the two move together.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.WaitDoorCommand
import geom.Vector2
import landscape.spine.SpineActor
import rs.lib.mp.spine.SpineObject

class GrandpaWellScene : GrandpaBaseScene("grandpa_well") {
    inner class TakeWaterAction: ActorCommand() {
        private val name = "takeWater"

        override fun update(dt: Float) {
            // keep the well animation in step with the actor's track
            val track0 = spineActor.trackEntries[0];
            val track = wellSpine.state.getCurrent(0)
            if (track0 != null && track != null) {
                track.trackTime = track0.trackTime
            }
            // Ends when grandpa's track 0 is gone or complete; the well's clip has no end check of
            // its own.
            if (track0 == null || track0.isComplete) {
                finish()
            }
        }

        override fun describe(): String {
            return name;
        }

        override fun execute() {
            trackQueue.play(0, "well/take_water", false);
            wellSpine.setAnimation(0, "animation", false, false);
            // Zeroes the x and z parts of the velocity (indices 0 and 2), so grandpa stands still
            // while drawing water.
            val cxf = motionState.getVelocity();
            val vec = Vector2(0.0f);
            cxf.getData()[0] = vec.getData()[0];
            cxf.getData()[2] = vec.getData()[1];
        }
    }

    /**
     * Looked up by name on every access; the cast throws if well_spn is missing or of another
     * type.
     */
    private val wellActor: SpineActor get() {
        return getContainer().getChildByName("well_spn") as SpineActor;
    }

    private val wellSpine: SpineObject get() = wellActor.spineObject

    override fun selectAnimationForAngle(angle: Float, isMoving: Boolean): String {
        // Applies only to walk clips. Moving at an angle under 20 gives the full bucket unless
        // direction2 is 1, and 20 or more gives diagonal_walk_45. Standing still gives the empty
        // bucket under 20 and diagonal_walk_from_45 otherwise. For example, angle 30 while moving
        // gives diagonal_walk_45.
        if (spineActor.baseName == "walk") {
            var radsAngle = angle
            var animation = "well/walk_empty_bucket"
            if (isMoving) {
                if (radsAngle < 20.0f) {
                    if (direction2 != 1) {
                        animation = "well/walk_full_bucket";
                    }
                } else {
                    animation = "well/diagonal_walk_45";
                }
            } else {
                if (radsAngle < 20.0f) {
                } else {
                    animation = "well/diagonal_walk_from_45";
                }
            }
            return animation
        }
        return super.selectAnimationForAngle(angle, isMoving)
    }

    override fun createHomeExit(index: Int): Pair<String, String> {
        setFlags(1);
        // Exit 1 is the only exit this scene has, and any other index throws
        // IllegalArgumentException, which is why onStart calls enterScene(1).
        require(index == 1);
        return Pair("well/home_out", "open_home_out");
    }

    override fun getBlendTime(animation1: String, animation2: String): Float {
        if (animation2.contains("home_out")) {
            return 0.0f;
        }
        else if (animation2.contains("home_in_45")) {
            return 0.25f;
        }

        return super.getBlendTime(animation1, animation2);
    }

    override fun onStart() {
        this.setTurnFactor(0.0f);
        // Returns NaN for every clip except the well walk clips, whose speed is walkDistance times
        // walkSpeed.
        spineActor.setSpeedCalculator({ animationName, dist -> if (animationName.startsWith("well/") && animationName.contains("walk")) spineActor.walkDistance * spineActor.walkSpeed else Float.NaN });
        if (hasFlag(1)) {
            setFlags(1);
            setPositionToNodeWithOffset(33, Vector2());
        } else {
            enterScene(1);
            val cmd = AnimateCommand(33);
            cmd.setImmediate(true);
            enqueueCommand(cmd);
        }
        enqueueCommand(TakeWaterAction());
        enqueueCommand(AnimateCommand(2));
        enqueueCommand(WaitDoorCommand());

        val t1 = GrandpaActor.HomeInBehavior(getGrandpaActor());
        t1.setEnabled(false);
        t1.setCue(Pair("well/home_in_45", "open_home_in_well"));
        enqueueCommand(t1);
        enqueueCommand(FinishCommand());
    }

}
