package com.gartarel.bandi.pico.model;

/**
 * Account data gathered at sign-in or sign-up (from a social login or the sign-up form) before it
 * is sent to Login and UpdateProfile. kind is "kakao", "facebook" or "naver" for social logins.
 */
public class UserInfo {

    private String logInId;
    private String kind;
    private String email;
    private String name;
    private String gender;
    private String birthday;
    private String userId;
    private String apiKey;
    private String password;

    public UserInfo() {
    }

    public String getLogInId() {
        return logInId;
    }

    public void setLogInId(String logInId) {
        this.logInId = logInId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Callers log this, so the api key and the password are masked.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "logInId='" + logInId + '\'' +
                ", kind='" + kind + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", userId='" + userId + '\'' +
                ", apiKey='" + (apiKey != null ? "***" : null) + '\'' +
                ", password='" + (password != null ? "***" : null) + '\'' +
                '}';
    }
}
