/*
 * Lists two orientations, each with a public int code: HORIZONTAL is 0 and VERTICAL is 1.
 */
package com.synetro.progressviews.layout;

public enum Orientation {
    HORIZONTAL(0),
    VERTICAL(1);

    Orientation(int value) {
        this.value = value;
    }

    public int value;
}
