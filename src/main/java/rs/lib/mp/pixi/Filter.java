package rs.lib.mp.pixi;

/** A filter a display object is drawn through (colour, fog); a null filter draws it as it is. */
public interface Filter {
}
