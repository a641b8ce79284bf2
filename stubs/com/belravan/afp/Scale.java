/* Stand-in for the pen SDK's Scale: pen coordinates are in AU, 600 to the inch. */
package com.belravan.afp;

public final class Scale {
    public static final int AU_PER_INCH = 600;

    private Scale() { }

    public static int inchToAu(float inches) {
        return Math.round(inches * AU_PER_INCH);
    }
}
