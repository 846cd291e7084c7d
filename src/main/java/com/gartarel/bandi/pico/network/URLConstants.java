/*
 * Holds the server base address and the endpoint names of the app API. BASE_URL is read once, at
 * class load, from the system property pico.api.base, falling back to the default written here,
 * and BASE_URL_API adds the fixed API path. The other constants are bare endpoint names that
 * SendPostAsyncTask appends to BASE_URL_API, so "Login" becomes BASE_URL + "/api/appapi/Login".
 */
package com.gartarel.bandi.pico.network;

public class URLConstants {
    /**
     * Changing the property after this class loads has no effect, since the value is captured in a
     * static final field.
     */
    public static final String BASE_URL = System.getProperty("pico.api.base", "https://api.example");
    /**
     * The added path starts and ends with "/", so BASE_URL should carry no trailing slash and
     * endpoint names need no leading one.
     */
    public static final String BASE_URL_API = BASE_URL + "/api/appapi/";

    // <ETC>
    public static final String GET_WEATHER_FORECAST = "GetWeatherForecast";
    public static final String GET_PUBLIC_WEATHER_INFO = "GetPublicWeatherInfo";

    public static final String REPORT_AIR_INFO = "ReportAirInfo";

    public static final String GET_SIMPLE_GUIDE_MSG = "GetSimpleGuideMsg";
    public static final String GET_DETAIL_GUIDE_MSG = "GetDetailGuideMsg";
    public static final String GET_LEVEL_TABLE = "GetLevelTable";

    public static final String GET_EVENT_INFO = "GetEventInfo";
    public static final String GET_POLICIES = "GetPolicies";

    public static final String GET_FAG_URL = "GetFaqUrl";
    public static final String GET_STORE_URL = "GetStoreUrl";


    // <Account>
    public static final String SIGN_UP = "SignUp";
    public static final String LOGIN = "Login";
    public static final String LOGOUT = "Logout";
    public static final String WITHDRAWAL = "Withdrawal";

    public static final String IS_REGISTERD_DEVICE = "IsRegisteredDevice";
    public static final String REGISTER_DEVICE = "RegisterDevice";
    public static final String UNREGISTER_DEVICE = "UnregisterDevice";
    public static final String GET_DEV_INFO = "GetDevInfo";
    public static final String UPDATE_DEVICE_INFO = "UpdateDeviceInfo";

    public static final String GET_AIR_INFOS = "GetAirInfos";

    /**
     * Each value must match the server's endpoint name exactly, since it is sent as the last path
     * segment; the constant names themselves are never sent.
     */
    public static final String SET_FAVORIGET_DEVICE_LIST = "SetFavoriteDeviceList";
    public static final String GET_FAVORITE_DEVICE_lIST = "GetFavoriteDeviceList";

    public static final String GET_PROFILE = "GetProfile";
    public static final String UPDATE_PROFILE = "UpdateProfile";
    // <Sharing:: 장치 공유>
    public static final String SEARCH_SHRABLE_DEVICE = "SearchSharableDevice";
    public static final String REQUEST_DEVICE_SHARING = "RequestDeviceSharing";
    public static final String GET_SHARED_DEV_LIST = "GetSharedDevList";
    public static final String GET_AIR_INFO_OF_SHARED_DEV = "GetAirInfoOfSharedDev";
    public static final String GET_LASTEST_INFO_OF_SHARED_DEV = "GetLatestInfoOfSharedDev";
    public static final String RELEASE_DEV_SHARING = "ReleaseDevSharing";
    public static final String GET_SHARED_USER_LIST = "GetSharedUserList";
    public static final String CANCEL_DEV_SHARING = "CancelDevSharing";
    public static final String GET_WAITING_LIST_FOR_DEVICE = "GetWaitingListForDevice";
    public static final String GRANT_DEVICE_SHARING = "GrantDeviceSharing";
    public static final String GET_SHARING_RESULTS= "GetSharingResults";


    public static final String GET_AQI_MAP = "GetAqiMap";

    public static final String UPLOAD_PROFILE_IMG = "UploadProfileImg";



}
