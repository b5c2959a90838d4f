package stubserver;

/**
 * Stand-in for the app's server: the result codes it answers, all in one place.
 * Every answer is a JSON object whose "result" is one of these (0 = success).
 * The app's utils.ToastTools has a message for each; 5555 is the app's own
 * "request failed" code and is never sent by the server.
 */
public final class ResultCodes {

    /** success */
    public static final int SUCCESS = 0;
    /** a required field is missing or not a number where one is expected */
    public static final int BAD_PARAMS = 1001;
    /** accessToken is not the user's current one (or loginId does not match it): log in again */
    public static final int BAD_TOKEN = 1002;
    /** mobileNum is not an 11-digit mainland mobile number */
    public static final int MOBILE_INVALID = 1003;
    /** register / register SMS code: the number already has an account */
    public static final int MOBILE_REGISTERED = 1004;
    /** login / find-password SMS code / find password: the number has no account */
    public static final int MOBILE_NOT_REGISTERED = 1005;
    /** smsCode is not the last code sent to that number for that purpose */
    public static final int SMS_CODE_WRONG = 1006;
    /** login: wrong password */
    public static final int PASSWORD_WRONG = 1007;
    /** change password: oldPassword does not match */
    public static final int OLD_PASSWORD_WRONG = 1008;
    /** the user asked about (infoUserId, byReportUserId, byReplyerId) does not exist */
    public static final int USER_NOT_FOUND = 1009;
    /** the topic does not exist or was deleted */
    public static final int TOPIC_NOT_FOUND = 1010;
    /** the reply does not exist or was deleted */
    public static final int REPLY_NOT_FOUND = 1011;
    /** delete: only the topic's author / the reply's replyer may */
    public static final int NOT_OWNER = 1012;
    /** like (flag 1) on a topic the user already likes */
    public static final int ALREADY_LIKED = 1013;
    /** unlike (flag 0) on a topic the user does not like */
    public static final int NOT_LIKED = 1014;
    /** publish with neither text nor pictures, or an empty reply / report reason */
    public static final int CONTENT_EMPTY = 1015;
    /** upload: the file is missing or not a picture; publish: an img url that was not uploaded here */
    public static final int PICTURE_INVALID = 1016;
    /** anything unexpected inside the server */
    public static final int SERVER_ERROR = 1099;

    private ResultCodes() {
    }
}
