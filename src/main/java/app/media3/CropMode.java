/*
 * Three crop modes, each carrying an integer code: 0, 2 and 3.
 */
package app.media3;

public enum CropMode {
    INSIDE_EDGE(0),
    CROP_SQUARE(2),
    OUTSIDE_EDGE(3);
    
    public final int code;

    private CropMode(int i) {
        this.code = i;
    }
}
