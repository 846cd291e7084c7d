// Stand-in for daimajia's AndroidSwipeLayout Attributes: the adapter modes (Single: at most one
// row open at a time; Multiple: any number).
package com.daimajia.swipe.util;

public class Attributes {
    private Attributes() {
    }

    public enum Mode {
        Single,
        Multiple
    }
}
