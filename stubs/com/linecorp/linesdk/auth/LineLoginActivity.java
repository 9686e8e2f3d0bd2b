// Stand-in for the LINE SDK (served by no registry here): the sign-in screen. LINE's service is not
// rebuilt: the player's LINE account on this device is a user id kept per channel, and each sign-in
// hands out a new access token.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * Unlike LINE, whose sign-in honours the requested scopes and returns the account's own profile
 * name, this screen ignores the scopes extra and builds the display name from the stored id: "LINE
 * " plus the six characters after its leading U.
 */
public class LineLoginActivity extends Activity {
    static final String CHANNEL = "channel";
    static final String SCOPES = "scopes";
    static final String RESPONSE_CODE = "response_code";
    static final String USER_ID = "user_id";
    static final String DISPLAY_NAME = "display_name";
    static final String ACCESS_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("LINE (stand-in): channel " + getIntent().getStringExtra(CHANNEL));
        screen.addView(title);
        Button login = new Button(this);
        login.setText("Log in with LINE");
        login.setOnClickListener(v -> logIn());
        screen.addView(login);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> onBackPressed());
        screen.addView(cancel);
        setContentView(screen);
    }

    private void logIn() {
        SharedPreferences prefs = getSharedPreferences("line_stand_in", MODE_PRIVATE);
        String key = "user_" + getIntent().getStringExtra(CHANNEL);
        String userId = prefs.getString(key, null);
        if (userId == null) {
            userId = "U" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, userId).apply();
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(RESPONSE_CODE, LineLoginResult.ResponseCode.SUCCESS.name())
                .putExtra(USER_ID, userId)
                .putExtra(DISPLAY_NAME, "LINE " + userId.substring(1, 7))
                .putExtra(ACCESS_TOKEN, UUID.randomUUID().toString()));
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra(RESPONSE_CODE, LineLoginResult.ResponseCode.CANCEL.name()));
        finish();
    }
}
