// Stand-in for the Kakao SDK's com.kakao.usermgmt.response.model.UserProfile: the signed-in Kakao
// user (no real sign-in here; account from system properties pico.kakao.id, pico.kakao.name,
// pico.kakao.email, pico.kakao.picture).
package com.kakao.usermgmt.response.model;

public class UserProfile {
    private final long mId;
    private final String mNickname;
    private final String mEmail;
    private final String mProfileImagePath;

    public UserProfile(long id, String nickname, String email, String profileImagePath) {
        mId = id;
        mNickname = nickname;
        mEmail = email;
        mProfileImagePath = profileImagePath;
    }

    public long getId() {
        return mId;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getProfileImagePath() {
        return mProfileImagePath;
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + mId + ", nickname='" + mNickname + "', email='" + mEmail
                + "', profileImagePath='" + mProfileImagePath + "'}";
    }
}
