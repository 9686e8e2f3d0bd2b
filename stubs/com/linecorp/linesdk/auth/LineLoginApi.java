// Stand-in for the LINE SDK (served by no registry here): the sign-in screen's intent and its result.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    /** Opens the stand-in sign-in screen for the channel. */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, LineLoginActivity.class)
                .putExtra(LineLoginActivity.CHANNEL, channelId)
                .putExtra(LineLoginActivity.SCOPES, params.getScopes().toString());
    }

    /** Reads what the sign-in screen returned; no intent is an error. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return LineLoginResult.from(intent);
    }
}
