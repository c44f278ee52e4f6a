/*
 * Builds every server endpoint URL once, when the class is first loaded, by appending a path to
 * BASE_URL, which is BASE plus "user/". Callers read these static strings directly. The three
 * support pages are absolute, and the Instagram base stands alone, so neither depends on BASE.
 */
package com.app.tindo.Helper;

public class UrlHelper {
    // The server and the Instagram API base come from settings, so a run can point them at this
    // machine (for example -Dtindo.server=http://127.0.0.1:3001/).
    public static String BASE = System.getProperty("tindo.server", "http://203.0.113.10:3001/");
    /**
     * No endpoint here is built from it; it defaults to the Instagram v1 API root and can be
     * overridden with the tindo.instagram property.
     */
    public static String INSTAGRAM_BASE = System.getProperty("tindo.instagram", "https://api.instagram.com/v1/");
    /**
     * BASE must end with a slash because this and every endpoint are plain concatenations; without
     * it the port and path would run together, as in ...3001user/.
     */
    public static String BASE_URL = BASE+ "user/";

    public static String REGISTER = BASE_URL +"register";
    public static String REGISTER_NEW = BASE_URL +"newRegister";
    public static String CALL_CODE = BASE_URL +"register1";
    public static String VERIFY = BASE_URL + "verify";
    public static String VERIFY_OTP = BASE_URL + "verifyRealOtp";
    public static String VERIFY_PASSWORD = BASE_URL + "verifyPassword";
    public static String MAKE_PAYMENT = BASE_URL + "payment";
    public static String IMAGE_UPLOAD = BASE_URL + "profilePicUpload";

    public static String PROFILE_REGISTER = BASE_URL + "userData";
    public static String PROFILE_REGISTER_NEW = BASE_URL + "newUserData";

    public static String SEE_LIKED_LIST = BASE_URL + "seeLikedPerson";

    public static String MAIN_SCREEN = BASE_URL+ "newmainScreen";
    public static String SWIPE = BASE_URL + "swipe";
    public static String VIEW_PROFILE = BASE_URL + "viewProfile";
    public static String EDIT_PROFILE = BASE_URL + "editProfile";
    public static String SETTINGS = BASE_URL + "settings";
    public static String DELETE_ACCCOUNT = BASE_URL + "accountdelete";

    public static String GET_SETTINGS = BASE_URL + "settingRequest";
    public static String VIEW_MATCHES = BASE_URL + "Matches";
    public static String RE_ACTIVATE_ACCOUNT = BASE_URL + "accountdeleteActivate";
    public static String CHAT_LISTS = BASE_URL + "chatlist";

    public static String FB_CHECK = BASE_URL + "fbCheck";
    public static String UNMATCH = BASE_URL + "Unmatch";
    public static String DELETE_IMAGE = BASE_URL + "deleteImage";
    public static String INSERT_IMAGE = BASE_URL + "insertImage";
    public static String REPORT = BASE_URL + "report";
    public static String LOG_OUT = BASE_URL + "logout";
    public static String ACTIVATE_INSTAGRAM = BASE_URL + "ActivateInstagram";
    public static String DEACTIVATE_INSTAGRAM = BASE_URL + "deActivateInstagram";
    public static String DEVICE_TOKEN = BASE_URL + "deviceToken";

    /**
     * These are fixed absolute pages, not derived from BASE, so setting tindo.server does not move
     * them.
     */
    public static String PRIVACY_POLICY = "https://support.example/privacy-policy.html";
    public static String TERMS_SERVICES = "https://support.example/terms-of-service.html";
    public static String HELP_SUPPORT = "https://support.example/customer-support.html";

    public static String ADD_ADDRESS = BASE_URL +"locationChange";
    public static String FLAGS =  BASE_URL +"flags";
    public static String UPDATE_LAST_SEEN =  BASE_URL +"updateLastSeen";
    /**
     * Unlike most endpoints here, this one and GOOGLE_PAY are final, so they cannot be reassigned
     * at run time.
     */
    public static final String UPDATE_LOCATION = BASE_URL+"updateLocation";

    public static final String GOOGLE_PAY = BASE_URL+"newiospayment";
    public static String FORGET_PASSWORD = BASE_URL+"forgetPassword";
    public static String ADD_PASSWORD = BASE_URL+"addPassword";

    public static String CHAT_MSG_COUNT = BASE_URL+"increaseSentMsgCount";
}
