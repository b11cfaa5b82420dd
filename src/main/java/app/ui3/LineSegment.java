/*
 * Holds the start and end points of one connector line, in pixels.
 */
package app.ui3;

class LineSegment {
    float x1, y1, x2, y2;

    public LineSegment(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
