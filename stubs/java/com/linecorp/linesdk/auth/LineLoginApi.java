// Stand-in for the LINE SDK's LineLoginApi (sign-in services are not rebuilt here): the login
// intent is the action com.linecorp.linesdk.LOGIN, started for result; the host answers it with the
// extra response_code (a LineApiResponseCode name), and on SUCCESS access_token and user_id.
// No answer is a cancel. A successful login's token stays current for LineApiClient.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    private static LineAccessToken currentAccessToken;

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent("com.linecorp.linesdk.LOGIN").putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("response_code") == null)
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        LineApiResponseCode code = LineApiResponseCode.valueOf(data.getStringExtra("response_code"));
        if (code != LineApiResponseCode.SUCCESS)
            return new LineLoginResult(code, null, null);
        currentAccessToken = new LineAccessToken(data.getStringExtra("access_token"));
        return new LineLoginResult(code, new LineCredential(currentAccessToken),
                new LineProfile(data.getStringExtra("user_id")));
    }

    public static LineAccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }
}
