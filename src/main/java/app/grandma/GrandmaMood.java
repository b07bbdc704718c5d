package app.grandma;

import app.actor.command.ActorCommand;
import app.actor.command.StayCommand;
import village.walk.ActorHelper;

/**
 * The base of grandma's scripts: each comes out of the house (or starts in place, with flag 1),
 * does its part and goes back in. Grandpa's actor knows it as his grandma's script.
 */
public abstract class GrandmaMood extends ActorHelper {
    /** The node of the house's door, where grandma comes out and goes back in. */
    public static final int HOUSE_NODE = 2;

    private int startState;

    protected GrandmaMood(String id) {
        super(id);
    }

    public Grandma getGrandma() {
        return (Grandma) getActor();
    }

    /** Grandma's scripts queue their steps as they go, not as one list. */
    @Override
    protected void buildScript() {
    }

    public boolean hasFlag(int flag) {
        return (getFlags() & flag) != 0;
    }

    /** Gets grandma ready for a test: she stands still where she is. */
    public void prepareTestbed() {
        stopActorMotion();
    }

    /** How the script starts her: 2 puts her at the house's door, coming out of it. */
    public void setStartState(int state) {
        startState = state;
        if (state == 2) {
            getActor().setWorldPositionXZ(getNavigation().getNode(HOUSE_NODE).getPosition());
        }
    }

    public int getStartState() {
        return startState;
    }

    /** The command grandma waits with between her steps: she shows and stands. */
    public ActorCommand createDefaultCommand() {
        return new StayCommand(false);
    }
}
