package part;

/** How a landscape part is drawn. */
public enum PartType {
    /**
     * The only value; setPartType keeps nothing of it.
     */
    DEFAULT
}
