/*
 * An immutable width and height pair, exposed both as public final fields and through getters.
 */
package in.ubee.api.models;

import android.graphics.Rect;

/**
 * A width and a height, in pixels or dp as the producer says.
 */
public class Dimensions {

    public final float width;
    public final float height;

    public Dimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static Dimensions fromRect(Rect rect) {
        // Takes the rectangle's integer width and height. For example, a Rect from (0,0) to
        // (320,50) gives 320 by 50.
        return new Dimensions(rect.width(), rect.height());
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
