// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable.unit;

/**
 * Stand-in for the report engine's fine length unit: 1,440,000 units to the inch, so pixel sizes
 * at 72 and 96 dpi convert exactly.
 */
public final class FU {
    private static final long FU_PER_INCH = 1440000L;

    private final long fu;

    private FU(long fu) {
        this.fu = fu;
    }

    public static FU getInstance(long fu) {
        return new FU(fu);
    }

    public static FU valueOfPix(int pix, int dpi) {
        return new FU(pix * FU_PER_INCH / dpi);
    }

    public long toFU() {
        return fu;
    }

    /**
     * The length in pixels at the given resolution, rounded.
     */
    public int toPixI(int dpi) {
        return (int) Math.round((double) fu * dpi / FU_PER_INCH);
    }
}
