/*
 * Holds fixed RGB colour tables as int arrays, built once at class load. Derived palettes take the
 * base or neutral table and append extra colours with ArrayUtils.concat. The getters return the
 * stored arrays themselves, and basePalette is also reachable as a public field.
 */
package app.palette;

import app.collections.ArrayUtils;

public final class Palettes {

    /**
     * instance is created before the arrays below are set up, but its constructor reads none of
     * them.
     */
    public static final Palettes instance = new Palettes();

    /**
     * Entries are written in decimal, unlike the hex tables below.
     */
    public static final int[] basePalette = {
            9797725,
            11931648,
            10501950,
            45533,
            8047326,
            16763904,
            4893488,
            6858327,
            7385694,
            7563935,
            16745472
    };

    /**
     * Must stay below basePalette, because static fields initialize in textual order and an
     * earlier read would see null.
     */
    private static final int[] extendedPalette = ArrayUtils.concat(basePalette, new int[]{
            0x404040,
            0xffffff,
            0xbaad8a
    });

    private static final int[] neutralPalette = {
            0x763131,
            0x786852,
            0x896150,
            0x577ba3,
            0x3f5f84,
            0x3f7984,
            0x426d3b,
            0x65a357,
            0x434343
    };

    /**
     * warmPalette and coolPalette share neutralPalette as their common start and differ only in
     * the colours appended after it.
     */
    private static final int[] warmPalette = ArrayUtils.concat(neutralPalette, new int[]{
            0xbcbcbc,
            0xbca88c
    });

    private static final int[] coolPalette = ArrayUtils.concat(neutralPalette, new int[]{
            0xa72929
    });

    /**
     * Built from extendedPalette, so it has to be declared after that field for the same
     * initialization-order reason.
     */
    private static final int[] accentPalette = ArrayUtils.concat(extendedPalette, new int[]{
            0xd1789b,
            0x78d17c
    });

    public final int[] getExtendedPalette() {
        return extendedPalette;
    }

    public final int[] getCoolPalette() {
        return coolPalette;
    }

    public final int[] getWarmPalette() {
        return warmPalette;
    }

    public final int[] getAccentPalette() {
        return accentPalette;
    }

    private Palettes() {}
}
