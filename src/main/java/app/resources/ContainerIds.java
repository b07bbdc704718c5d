/*
 * Holds a mutable static container id given as a raw integer.
 */
package app.resources;

public abstract class ContainerIds {

    public static int containerId = 2131363064;

}
