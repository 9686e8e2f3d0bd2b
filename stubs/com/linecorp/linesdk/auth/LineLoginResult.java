// Stand-in for the LINE SDK (served by no registry here): the outcome of a LINE sign-in.
package com.linecorp.linesdk.auth;

import android.content.Intent;

/**
 * Unlike the LINE SDK, whose ResponseCode also has network, server and authentication-agent
 * errors, and whose profile and token also carry a picture, status message and expiry, this stub
 * fills the profile and token only from the sign-in screen's extras. Any result other than success
 * gets an error named after its code.
 */
public final class LineLoginResult {

    public enum ResponseCode { SUCCESS, CANCEL, INTERNAL_ERROR }

    private final ResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineCredential lineCredential;
    private final LineApiError errorData;

    private LineLoginResult(ResponseCode code, LineProfile profile, LineCredential credential, LineApiError error) {
        this.responseCode = code;
        this.lineProfile = profile;
        this.lineCredential = credential;
        this.errorData = error;
    }

    static LineLoginResult from(Intent intent) {
        if (intent == null || intent.getStringExtra(LineLoginActivity.RESPONSE_CODE) == null) {
            return new LineLoginResult(ResponseCode.INTERNAL_ERROR, null, null, new LineApiError("no sign-in result"));
        }
        ResponseCode code = ResponseCode.valueOf(intent.getStringExtra(LineLoginActivity.RESPONSE_CODE));
        if (code != ResponseCode.SUCCESS) {
            return new LineLoginResult(code, null, null, new LineApiError(code.name()));
        }
        return new LineLoginResult(code,
                new LineProfile(intent.getStringExtra(LineLoginActivity.USER_ID), intent.getStringExtra(LineLoginActivity.DISPLAY_NAME)),
                new LineCredential(new LineAccessToken(intent.getStringExtra(LineLoginActivity.ACCESS_TOKEN))),
                null);
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public LineApiError getErrorData() {
        return errorData;
    }

    public static final class LineProfile {
        private final String userId;
        private final String displayName;

        LineProfile(String userId, String displayName) {
            this.userId = userId;
            this.displayName = displayName;
        }

        public String getUserId() {
            return userId;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static final class LineCredential {
        private final LineAccessToken accessToken;

        LineCredential(LineAccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public LineAccessToken getAccessToken() {
            return accessToken;
        }
    }

    public static final class LineAccessToken {
        private final String tokenString;

        LineAccessToken(String tokenString) {
            this.tokenString = tokenString;
        }

        public String getTokenString() {
            return tokenString;
        }
    }

    public static final class LineApiError {
        private final String message;

        LineApiError(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "LineApiError{" + message + "}";
        }
    }
}
