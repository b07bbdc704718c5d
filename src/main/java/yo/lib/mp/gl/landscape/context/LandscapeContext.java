package yo.lib.mp.gl.landscape.context;

import landscape.LoadResult;
import rs.core.event.DeltaEvent;
import rs.core.event.Event;
import rs.core.event.Signal;
import sound.SoundManager;
import yo.lib.mp.model.weather.Weather;

/**
 * What a landscape and its parts share while it is shown: the world model (season, weather), the
 * current wind, the sound output and the frame tick. Changes to the model are announced on
 * {@link #onChange} as a {@link DeltaEvent} carrying a {@link LandscapeContextDelta}.
 */
public class LandscapeContext {

    public final Signal<Event> onChange = new Signal<>();
    /** Once a frame, played or paused, with the milliseconds since the last frame. */
    public final Signal<Long> onTick = new Signal<>();

    private final LandscapeContextModel model = new LandscapeContextModel();
    private final Weather weather = new Weather();
    private final SoundManager soundManager = new SoundManager();
    /**
     * Starts at the weather's wind; a playing WindModel replaces it every frame.
     */
    private float windSpeed = weather.getWindSpeed();
    private LoadResult loadResult;
    private final Lighting lighting = new Lighting();

    public LandscapeContext() {
        // Each tick moves the clock on by deltaMs / 3,600,000 hours: a 16 ms frame adds about
        // 0.0000044 h, so the clock runs at real speed.
        onTick.add((rs.core.event.EventListener<Long>) deltaMs -> setHour(lighting.getHour() + deltaMs / 3600000f));
    }

    public Lighting getLighting() {
        return lighting;
    }

    /** Moves the time of day to the hour; a new hour or a change of the lights is announced on {@link #onChange}. */
    public void setHour(float hour) {
        LandscapeContextDelta delta = lighting.setHour(hour);
        // Silent when the whole hour and the lights stay as they were, so ticks rarely announce
        // anything.
        if (delta.dayChanged || delta.lightChanged) {
            onChange.dispatch(new DeltaEvent(delta));
        }
    }

    /**
     * Sets the colour transform for a thing at the depth lit by the given light: "light" is a lamp's
     * own glow, at full colour; "ground" is daylight, dimmed while the lights are on. The placeholder
     * light has no fog, so the depth changes nothing.
     */
    public void updateColorTransform(float[] transform, float depth, String light) {
        // 0.4 is the same night level Lighting.color() uses.
        float level = "ground".equals(light) && lighting.isLightOn() ? 0.4f : 1f;
        transform[0] = level;
        transform[1] = level;
        transform[2] = level;
        transform[3] = 1f;
        // The last four entries are zeroed, so the array must hold at least eight.
        transform[4] = transform[5] = transform[6] = transform[7] = 0f;
    }

    public LandscapeContextModel getModel() {
        return model;
    }

    private final Ambient ambient = new Ambient();

    /** The colour of the light around the landscape. */
    public Ambient getAmbient() {
        return ambient;
    }

    public static class Ambient {
        private int color = 0xFFFFFF;

        /** The colour, 0xRRGGBB. */
        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /** The season the landscape shows now. */
    public seasons.SeasonState getSeason() {
        return model.getSeasonState();
    }

    public Weather getWeather() {
        return weather;
    }

    /** The landscape's thread. */
    public concurrent.ThreadController getController() {
        return controller;
    }

    private final concurrent.ThreadController controller = new concurrent.ThreadController();

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** The wind blowing now, metres per second: the weather's wind with its gusts. */
    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    /** Whether the landscape shows its debug aids; nothing turns them on. */
    public boolean isDebug() {
        return false;
    }

    /** How loading the landscape went; null until it is loaded. */
    public LoadResult getLoadResult() {
        return loadResult;
    }

    public void setLoadResult(LoadResult loadResult) {
        this.loadResult = loadResult;
    }

    private final region.Region region = new region.Region();
    private int mode;
    private final Flag flag = new Flag();

    /** Where on Earth the landscape's location is. */
    public region.Region getRegion() {
        return region;
    }

    public seasons.SeasonState getSeasonState() {
        return model.getSeasonState();
    }

    /** The landscape's clock: the time of day it shows. */
    public Lighting getClock() {
        return lighting;
    }

    /** How the landscape is shown; in mode 4 grandpa does not choose scenes of his own. */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** A switch the landscape's host may set: grandpa's actor and mood scenes read it. */
    public Flag getFlag() {
        return flag;
    }

    /** A switch of the landscape's. */
    public static class Flag {
        private boolean set;

        public boolean isSet() {
            return set;
        }

        public void setSet(boolean set) {
            this.set = set;
        }
    }

    public void setSeasonId(String seasonId) {
        // Setting the same season again announces nothing; a null id throws.
        if (seasonId.equals(model.getSeasonState().getSeasonId())) {
            return;
        }
        model.getSeasonState().setSeasonId(seasonId);
        LandscapeContextDelta delta = new LandscapeContextDelta();
        // Only the season flag is set, so listeners can tell it from a full change.
        delta.season = true;
        onChange.dispatch(new DeltaEvent(delta));
    }
}
