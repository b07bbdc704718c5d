/*
 * Hands its distance, name and parent name on to PropActor, in PropActor's order.
 */
package tree;

import app.prop.PropActor;

/** A decorated new-year tree. */
public class NewYearTree extends PropActor {

    public NewYearTree(float distance, String name, String parentName) {
        super(name, parentName, distance);
    }
}
