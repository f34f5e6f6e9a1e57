package com.gartavel.ar.core.render;

/**
 * How a target's video is drawn over it: as it is, or with the transparency packed beside it.
 */
public enum RenderType {
    VIDEO,
    /**
     * Frames carry transparency beside the color, so drawing them as VIDEO would show both side by
     * side.
     */
    TRANSPARENT_VIDEO
}
