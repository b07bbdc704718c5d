package landscape;

/** What a landscape shows besides its parts: its effects. */
public class LandscapeModel {

    /**
     * Created once with the model and never replaced, so callers may keep the reference the getter
     * returns.
     */
    public final Effects effects = new Effects();

    public Effects getEffects() {
        return effects;
    }

    public static class Effects {
        public final Particles particles = new Particles();

        /** The particles flying over the landscape (leaves, snow). */
        public Particles getParticles() {
            return particles;
        }
    }

    /** Whether particles fly, how many per frame width, how fast (units a second) and how big. */
    public static class Particles {
        private boolean enabled;
        private float density;
        private float speed;
        /**
         * Scale starts at 1 so that particles keep their size until one is set; density and speed
         * start at 0, and particles start disabled.
         */
        private float scale = 1f;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public float getDensity() {
            return density;
        }

        public void setDensity(float density) {
            this.density = density;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }
    }
}
