/*
 * Decides on resume whether a stored login can skip the login screen, in steps chained through
 * callbacks. A background network check comes first. Then the phone-state and storage permissions
 * are requested one at a time. Then the saved credentials from SystemInfo either start a
 * background login or send the user to LoginActivity. A successful login builds a web address from
 * a resource string, the user's check code and an optional page taken from the launching intent,
 * and opens CmaWebViewActivity. The mPermissionResultHandled flag links onRequestPermissionsResult
 * to the next onResume so that the chain does not start twice.
 */
package com.talrenix.cma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity{
    private static final String TAG = "MainActivity";
    /**
     * Request code for the Play services error dialog that checkPlayServices shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The phone-state request and the storage request share this code, so a result cannot tell
     * them apart; the next pass through permissionsPass finds which one is still missing.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    String appPackageName;//用來得到包的名字
    String[] storagePermissions={
            "android.permission.READ_EXTERNAL_STORAGE"};
    String[] phoneStatePermissions={
            "android.permission.READ_PHONE_STATE"};
    URLConnHelper helper=new URLConnHelper();

    /**
     * True means storage is missing, because the field holds the result of lacksPermissions rather
     * than a granted state.
     */
    private boolean mPermissionsSTORAGE;

    private boolean mPermissionsPHONE_STATE;

    /**
     * Set when a granted result has already called checkRemeber, and cleared by the onResume that
     * follows.
     */
    private boolean mPermissionResultHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);

        appPackageName=getPackageName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from a dialog or from settings restarts the
        // whole chain from the network check. The resume that follows a granted permission is
        // skipped, since its result has already re-entered checkRemeber.
        if(mPermissionResultHandled)
            mPermissionResultHandled = false;
        else
            new CheckNetwork().execute();
    }
    /**
     * Returns true only on SUCCESS. A user-resolvable error shows the platform dialog but still
     * returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when neither group is missing. Otherwise it requests one group and returns
     * false, and onRequestPermissionsResult re-enters checkRemeber. With both missing, the first
     * pass asks for phone state, the second asks for storage and the third returns true.
     */
    public boolean permissionsPass() {
        //判断权限
        PermissionsChecker mChecker = new PermissionsChecker(this);
        mPermissionsPHONE_STATE = mChecker.lacksPermissions(phoneStatePermissions);
        mPermissionsSTORAGE = mChecker.lacksPermissions(storagePermissions);
        //缺少權限時先請求電話狀態權限，再請求儲存權限
        if(mPermissionsPHONE_STATE==true)
            ActivityCompat.requestPermissions(
                    this, phoneStatePermissions, PERMISSION_REQUEST_CODE);
        else{
            if(mPermissionsSTORAGE==true)
                ActivityCompat.requestPermissions(
                        this, storagePermissions, PERMISSION_REQUEST_CODE);
            else
                return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as from a cancelled request, does nothing here.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length>0) {
            // Each request holds a single permission, so only the first result is read.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionResultHandled = true;
                checkRemeber();
            }else{
                // Any denial ends the activity instead of asking again.
                this.finish();
            }
        }
    }

    /**
     * Recomputes both missing-permission flags. A missing phone-state permission is explained in a
     * dialog before checkRemeber runs from its OK button, and either storage state leads straight
     * to checkRemeber.
     */
    private void checkRemember_first(){
        PermissionsChecker mChecker = new PermissionsChecker(this);
        mPermissionsPHONE_STATE = mChecker.lacksPermissions(phoneStatePermissions);
        mPermissionsSTORAGE = mChecker.lacksPermissions(storagePermissions);
        if(mPermissionsPHONE_STATE) {
            // The network check may end before the window has focus, so only a closing activity
            // skips the dialog.
            if(!MainActivity.this.isFinishing())
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("『跳養』教養目標通知")
                        .setMessage("您必須允許使用通知，跳養才能傳送教養目標通知給您")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.checkRemeber();
                            }
                        })
                        .show();
        }else{
            if(mPermissionsSTORAGE){
                checkRemeber();
            }else{
                checkRemeber();
            }
        }

    }

    /**
     * Does nothing until permissionsPass returns true, because a later permission result calls
     * this method again.
     */
    private void checkRemeber(){
        if(permissionsPass()) {
            String uname = SystemInfo.getUsername(MainActivity.this);
            String pwd = SystemInfo.getPassword(MainActivity.this);
            String type = SystemInfo.getLoginType(MainActivity.this);
            // The getters return "" for absent keys, so any empty field means no complete stored
            // account login.
            if (uname.equals("") || pwd.equals("") || type.equals("")) {
                // A Facebook login type with a cached access token logs in with only the type
                // argument, even though its name and password may be empty.
                if(AccessToken.getCurrentAccessToken()!=null&&type.equals("fb"))
                    new LoginTask().execute(type);
                else{
                    // Stale or partial data is wiped before the login screen opens, so that screen
                    // starts blank.
                    SystemInfo.clearSharedPreferences(MainActivity.this);
                    startActivity(new Intent(this, LoginActivity.class));
                    this.finish();
                }
            } else {
                try {
                    // Encodes the name for use in a URL, for example "a b" becomes "a+b". If
                    // encoding throws, the raw name is sent.
                    uname = URLEncoder.encode(uname, "UTF-8");
                } catch (Exception e) {
                    System.out.println("id can't be encoded");
                    e.printStackTrace();
                }
                // LoginTask reads strings[1] and strings[2] for the account and line types, so all
                // three values are passed.
                new LoginTask().execute(type, uname, pwd);

            }
        }
    }
    /**
     * Runs LocalInfo.getNetState off the UI thread. The result field only mirrors the value that
     * doInBackground returns.
     */
    private class CheckNetwork extends AsyncTask<String,Void,Integer>{
        int result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            result= LocalInfo.getNetState(getBaseContext());
            return result;
        }

        @Override
        protected void onPostExecute(Integer state) {
            super.onPostExecute(state);
            // NET_CNNT_HTTP_OK goes on to the permission step, as does an activity that is
            // finishing. Higher states only show a warning, and the flow waits for the next
            // onResume.
            if(state<=LocalInfo.NET_CNNT_HTTP_OK||MainActivity.this.isFinishing())
                checkRemember_first();
            else{
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Message")
                        .setMessage("請確認您的網路連線是否穩定")
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }

    /**
     * Chooses a login helper by strings[0] in the background and sets url to the matching resource
     * string. An unknown type or a missing LINE token leaves login false.
     */
    private class LoginTask extends AsyncTask<String, Void, Boolean> {
        String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(MainActivity.this,"登入中......",Toast.LENGTH_SHORT).show();

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean login = false;
            // The "account" type needs the name and password at indexes 1 and 2. The "fb" type
            // reads only the cached Facebook token.
            if (strings[0].equals("account")) {
                login = helper.login(MainActivity.this, strings[1], strings[2], "auto");
                url=MainActivity.this.getResources().getString(R.string.kidLoginUrl);

            } else if (strings[0].equals("fb")) {
                login = helper.fb_login(MainActivity.this, AccessToken.getCurrentAccessToken().getToken(),
                        AccessToken.getCurrentAccessToken().getUserId());
                url=MainActivity.this.getResources().getString(R.string.kidFbRegisterUrl);

            } else if (strings[0].equals("line")) {
                LineApiClient lineApiClient = new LineApiClientBuilder(MainActivity.this, "YOUR_LINE_CHANNEL_ID").build();
                // Both the token result and its response data must be present; if either is
                // absent, login stays false.
                if (lineApiClient.getCurrentAccessToken() != null) {
                    if (lineApiClient.getCurrentAccessToken().getResponseData() != null) {
                        LineAccessToken lineAccessToken = lineApiClient.getCurrentAccessToken().getResponseData();
                        String line_token = lineAccessToken.getAccessToken();
                        // Index 2 exists only on the three-argument call from the
                        // stored-credential branch of checkRemeber.
                        login = helper.line_login(MainActivity.this, line_token, strings[2]);
                        url=MainActivity.this.getResources().getString(R.string.kidlineRegisterUrl);
                    }
                }
            }
            return login;
        }

        @Override
        protected void onPostExecute(Boolean login) {
            super.onPostExecute(login);
            if (!login) {
                // A failed login clears the stored credentials and URLConnHelper.user before the
                // dialog, so the next launch goes to LoginActivity.
                SystemInfo.clearSharedPreferences(MainActivity.this);
                if(!MainActivity.this.isFinishing())
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Message")
                            .setMessage("登入失敗，請重新登入。請檢查您的網路連線是否穩定")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    MainActivity.this.finish();
                                }
                            })
                            .show();

            } else {
                // If login succeeded but no user object is set, no activity is started and this
                // one stays open.
                if(URLConnHelper.user!=null){
                    // The check code is HTML-escaped and appended directly to the resource string,
                    // e.g. "a&b" becomes "a&amp;b".
                    url=url+ TextUtils.htmlEncode(URLConnHelper.user.getCheck_code());
                    if(getIntent()!=null)
                        if(getIntent().getExtras()!=null) {
                            if(getIntent().getExtras().getString("action")!=null){
                                if (getIntent().getExtras().getString("action").equals("TODO_NOTIFICATION")) {
                                    String child_id = getIntent().getExtras().getString("child_id");
                                    url = url + "&page_open=" + MainActivity.this.getResources().getString(R.string.kidtargetreportUrl) + child_id;
                                } else if (getIntent().getExtras().getString("action").equals("Mood_Quotation")) {
                                    url = url + "&page_open=mood-quotation";
                                }
                            }else if(getIntent().toString().contains("Mood_Quotation")) {
                                url = url + "&page_open=mood-quotation";
                            }
                            else if (getIntent().getExtras().getString("todo_id") != null){
                                String child_id = getIntent().getExtras().getString("child_id");
                                url = url + "&page_open=" + MainActivity.this.getResources().getString(R.string.kidtargetreportUrl) + child_id;
                            }
                        }

                    // The built address goes to the web view under the key "url". Finishing this
                    // activity takes it off the back stack.
                    Intent intent = new Intent(MainActivity.this, CmaWebViewActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("url",url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    MainActivity.this.finish();
                }
            }
        }
    }
}
