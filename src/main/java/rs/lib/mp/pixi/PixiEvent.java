package rs.lib.mp.pixi;

/** Something that happened to a display object, such as a tap ("tap"). */
public class PixiEvent {

    /**
     * The kind of event, such as "tap"; it is fixed once the event is made.
     */
    public final String type;

    public PixiEvent(String type) {
        this.type = type;
    }
}
