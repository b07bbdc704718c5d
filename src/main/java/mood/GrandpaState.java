package mood;

import grandpa.GrandpaLook;
import landscape.LandscapeView;

/**
 * Grandpa's mood: a level from 0 (sad) to 1 (happy) that the scenes he plays raise or lower
 * ({@link #update(int)}) and that sinks slowly while he idles ({@link #update(float)}); his
 * freshness and energy, which his work uses up and rest brings back. A weather change resets it.
 * Mode 0 is the low mood in which he only plays his mood scenes.
 */
public class GrandpaState {
    /** How much a scene's result moves the level. */
    private static final float RESULT_STEP = 0.1f;
    /** How much the level sinks per second of idling. */
    private static final float DECAY_PER_SECOND = 0.0005f;

    private final LandscapeView view;
    private float level = 0.5f;
    private float energy = 1f;
    private float freshness = 1f;
    /** Whether he wants to stretch before his next work: after a rest. */
    private boolean wantsStretch;

    public GrandpaState(LandscapeView view) {
        this.view = view;
    }

    /** Back to the middle of the mood, rested. */
    public void reset() {
        level = 0.5f;
        energy = 1f;
        freshness = 1f;
        wantsStretch = false;
    }

    /** Time passes: seconds of idling. */
    public void update(float seconds) {
        // At 0.0005 a second, 200 seconds of idling lower the level by 0.1; it never drops below
        // 0.
        level = Math.max(0f, level - DECAY_PER_SECOND * seconds);
    }

    /** A scene has ended with its result: 1 cheered up, -1 spoilt; any work tires him. */
    public void update(int result) {
        // The level is clamped to 0..1: from 0.5, a result of 1 gives 0.6. Other values move it by
        // result × 0.1.
        level = Math.max(0f, Math.min(1f, level + result * RESULT_STEP));
        // Each scene takes 0.1 of energy and freshness, with a floor of 0. Only reset and
        // setTiredness raise energy again.
        energy = Math.max(0f, energy - 0.1f);
        freshness = Math.max(0f, freshness - 0.1f);
        // Set again after every scene. From full energy, about six scenes bring it near 0.4, which
        // turns the stretch on.
        wantsStretch = energy < 0.5f;
    }

    /** 0 in a low mood, when only the mood scenes play; 1 otherwise. */
    public int getMode() {
        // Mode 0 only while the level is under 0.1.
        return level < 0.1f ? 0 : 1;
    }

    public float getLevel() {
        return level;
    }

    /**
     * The level is taken as given, with no clamping to 0..1.
     */
    public void setLevel(float level) {
        this.level = level;
    }

    public boolean isSad() {
        return level < 0.3f;
    }

    public boolean wantsToRest() {
        return energy < 0.3f;
    }

    public boolean wantsActivity() {
        return energy > 0.7f;
    }

    /** How he comes out of the house: 1 happy, 2 sad, 0 plain. */
    public int getHomeMood() {
        // Above 0.8 is happy, under 0.3 is sad, and anything between is plain.
        if (level > 0.8f) return 1;
        return isSad() ? 2 : 0;
    }

    public float energy() {
        return energy;
    }

    public float freshness() {
        return freshness;
    }

    /** How tired he is: 0 rested to 1 worn out, the energy he has spent. */
    public float tiredness() {
        return 1f - energy;
    }

    public void setTiredness(float tiredness) {
        // Tiredness and energy are one value: tiredness 0.2 means energy 0.8.
        energy = 1f - tiredness;
    }

    /** Whether he sweats: more tired than not. */
    public boolean isSweaty() {
        return tiredness() > 0.5f;
    }

    /** Whether he stretches first when he comes out to work. */
    public boolean needsStretch() {
        return wantsStretch;
    }

    /** Whether he is fresh enough to be busy. */
    public boolean isActive() {
        return freshness > 0.5f;
    }

    /** His walks slow down as he tires. */
    public float getSpeedFactor() {
        // Speed goes from 0.8 at no energy to 1 at full energy.
        return 0.8f + 0.2f * energy;
    }

    /** His waits grow as he tires. */
    public float getWaitFactor() {
        // The factor is 1 at full energy and 2 at none.
        return 2f - energy;
    }

    /** His headwear for the season: a winter hat in winter, nothing in summer, a headband otherwise. */
    public GrandpaLook.Headwear getHeadwear() {
        // Any season other than winter or summer gives the headband.
        String season = view.getContext().getSeason().getSeasonId();
        if ("winter".equals(season)) return GrandpaLook.Headwear.WINTER_HAT;
        return "summer".equals(season) ? GrandpaLook.Headwear.NAKED : GrandpaLook.Headwear.HEADBAND;
    }
}
