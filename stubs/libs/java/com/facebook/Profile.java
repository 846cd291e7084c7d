// Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in Facebook user's public
// profile (no real sign-in here; account from system properties pico.facebook.id,
// pico.facebook.name and, optionally, pico.facebook.picture as the picture URL).
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile sCurrentProfile;

    private final String mId;
    private final String mName;
    private final String mPictureUrl;

    public Profile(String id, String name, String pictureUrl) {
        mId = id;
        mName = name;
        mPictureUrl = pictureUrl;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }

    /**
     * Null when no picture URL is given (the SDK would point at graph.facebook.com).
     */
    public Uri getProfilePictureUri(int width, int height) {
        return mPictureUrl != null ? Uri.parse(mPictureUrl) : null;
    }

    @Override
    public String toString() {
        return "Profile{id='" + mId + "', name='" + mName + "'}";
    }
}
