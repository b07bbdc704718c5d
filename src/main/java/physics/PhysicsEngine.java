package physics;

/** The app's 2D physics: one world for the landscape's bodies, ropes and joints. */
public final class PhysicsEngine {

    /**
     * One world for the whole process; every ShapeBodies puts its bodies into it.
     */
    private static final PhysicsEngine system = new PhysicsEngine();

    private final PhysicsWorld world = new PhysicsWorld();

    private PhysicsEngine() {
    }

    public static PhysicsEngine getSystem() {
        return system;
    }

    public PhysicsWorld getWorld() {
        return world;
    }
}
