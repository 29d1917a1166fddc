// Stand-in for the Facebook SDK's CallbackManager: turns the answer to the login activity that
// LoginManager started into the registered callback. The host answers RESULT_OK with the extras
// access_token and user_id, or with error; anything else is a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null)
            return false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.getStringExtra("error") != null) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
