/*
 * The bounding box of the pixels that belong to one area, grown one point at a time by extend,
 * along with a count of those points. count starts at 0 and only extend adds to it. equals and
 * hashCode use only the four bounds, so two areas with the same box are equal whatever their index
 * or count.
 */
package com.mitadex.filler;

public class FillArea {
    int areaIndex;
    boolean flagOne = false;
    boolean flagTwo = false;
    int minX;
    int maxX;
    int minY;
    int maxY;
    int count;

    public FillArea(int areaIndex, int initialX, int initialY) {
        this.areaIndex = areaIndex;
        minX = initialX;
        maxX = initialX;
        minY = initialY;
        maxY = initialY;
    }

    public void extend(int x, int y) {
        if (x < minX) minX = x;
        if (x > maxX) maxX = x;
        if (y < minY) minY = y;
        if (y > maxY) maxY = y;
        count += 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FillArea)) return false;
        FillArea fillArea = (FillArea) obj;
        return fillArea.minX == this.minX && fillArea.maxX == this.maxX
                && fillArea.minY == this.minY && fillArea.maxY == this.maxY;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int hashCode() {
        int result = minX;
        result = 31 * result + minY;
        result = 31 * result + maxX;
        result = 31 * result + maxY;
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder(32).append("FillArea(").append(minX).append(", ").append(minY).append(" - ")
                .append(maxX).append(", ").append(maxY).append(")").toString();
    }

    /**
     * Bounds are inclusive: minX 2, maxX 4, minY 1 and maxY 1 give 3 * 1 = 3.
     */
    public int area() {
        return (maxX - minX + 1) * (maxY - minY + 1);
    }

    public int width() {
        return maxX - minX + 1;
    }

    public int height() {
        return maxY - minY + 1;
    }
}
