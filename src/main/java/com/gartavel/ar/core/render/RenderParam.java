package com.gartavel.ar.core.render;

/**
 * What to render over one target: the video at path (of the engine's storage type) drawn as type.
 */
public class RenderParam {
    /**
     * All fields are final: to change what a target shows, make a new param.
     */
    public final String targetId;
    public final String path;
    public final int storageType;
    public final RenderType type;

    public RenderParam(String targetId, String path, int storageType, RenderType type) {
        this.targetId = targetId;
        this.path = path;
        this.storageType = storageType;
        this.type = type;
    }
}
