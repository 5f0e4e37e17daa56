/*
 * Gives each of four rotation constants a package-visible degree value; DEFAULT is -90, and RIGHT,
 * not DEFAULT, is 0.
 */
package com.synetro.progressviews.layout;

/**
 * Rotation angles in degrees.
 */
public enum Rotation {
    DEFAULT(-90),
    LEFT(180),
    RIGHT(0),
    BOTTOM(90);

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    int degrees;
}
