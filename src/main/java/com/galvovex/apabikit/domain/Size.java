/*
 * A mutable width and height pair with value equality, printed as "width,height", for example
 * "800,600".
 */
package com.galvovex.apabikit.domain;

public class Size {
    public int width;
    public int height;

    public Size() {
    }


    public Size(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o != null && o instanceof Size) {
            Size sz = (Size) o;
            b = (sz.width == width && sz.height == height);
        }
        return b;
    }

    @Override
    public int hashCode() {
        // Only width is hashed, which stays consistent with equals because equal sizes share a
        // width; sizes that differ only in height share a hash.
        return width;
    }

    @Override
    public String toString() {
        return Integer.toString(width) + "," + Integer.toString(height);
    }
}
