/*
 * Holds SVG bytes and refuses null or empty input. getSvg returns the same array it was given, not
 * a copy.
 */
package in.ubee.models;

import in.ubee.api.exception.MapInvalidImageException;

/**
 * The SVG image of a retail map.
 */
public class RetailMapImage {

    private final byte[] svg;

    public RetailMapImage(byte[] svg) throws MapInvalidImageException {
        if (svg == null || svg.length == 0) {
            throw new MapInvalidImageException("Empty retail map image");
        }
        this.svg = svg;
    }

    public byte[] getSvg() {
        return svg;
    }
}
