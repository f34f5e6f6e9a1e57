/*
 * Plain stand-in for the Tencent IM SDK (its runtime is a native library talking to Tencent's cloud):
 * called members only. The cloud is kept in memory in this process (TIMManager's Cloud).
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** The logged-in user's profile; null when nobody is logged in. */
    public TIMUserProfile querySelfProfile() {
        String user = TIMManager.getInstance().loginUser();
        return user == null ? null : TIMManager.Cloud.profiles.get(user);
    }

    /**
     * Only nick and image are kept here; other profile keys are ignored, which the SDK would
     * store.
     */
    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack callBack) {
        if (!TIMManager.getInstance().checkLogin(callBack)) return;
        TIMUserProfile self = querySelfProfile();
        if (profile.containsKey("Tag_Profile_IM_Nick")) self.nickName = String.valueOf(profile.get("Tag_Profile_IM_Nick"));
        if (profile.containsKey("Tag_Profile_IM_Image")) self.faceUrl = String.valueOf(profile.get("Tag_Profile_IM_Image"));
        callBack.onSuccess();
    }

    /** The profiles of the users the cloud knows, in the order asked. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        if (TIMManager.getInstance().loginUser() == null) {
            callBack.onError(TIMManager.NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> profiles = new ArrayList<>();
        for (String identifier : identifiers) {
            TIMUserProfile profile = TIMManager.Cloud.profiles.get(identifier);
            if (profile != null) profiles.add(profile);
        }
        callBack.onSuccess(profiles);
    }
}
