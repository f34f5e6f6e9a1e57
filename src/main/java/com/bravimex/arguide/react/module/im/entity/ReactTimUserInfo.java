package com.bravimex.arguide.react.module.im.entity;

import com.tencent.imsdk.TIMUserProfile;

/**
 * A user's Tim profile as JS receives it (JSON).
 */
public class ReactTimUserInfo {
    private final String identifier;
    private final String nickName;
    private final String faceUrl;

    /**
     * The profile must not be null; its values are read once, so later profile changes are not
     * seen here.
     */
    public ReactTimUserInfo(TIMUserProfile profile) {
        identifier = profile.getIdentifier();
        nickName = profile.getNickName();
        faceUrl = profile.getFaceUrl();
    }
}
