package com.google.firebase.iid;

/**
 * Stand-in for Firebase's FirebaseInstanceId: issues the app's instance-id token. There is none until a
 * test or the example calls {@link #refreshToken}, which then, like Firebase, calls onTokenRefresh
 * on the running FirebaseInstanceIdService.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;
    static FirebaseInstanceIdService service;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** Test control: issues {@code next} (null: no token) and tells the running service, if any. */
    public static void refreshToken(String next) {
        token = next;
        if (service != null) {
            service.onTokenRefresh();
        }
    }
}
