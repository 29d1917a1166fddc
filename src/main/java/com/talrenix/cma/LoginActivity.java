/*
 * Runs the app's entry screen: a six-page intro carousel of animated GIFs that advances on its
 * own, then a login form. The form signs in by account and password, Facebook or LINE. onCreate
 * shows the start layout, builds the carousel and fills the country lookup map. start_login swaps
 * in the main layout, rebinds the pager and radio indicator, fills the country-code spinner and
 * registers the Facebook callback, so it must run before login() or a Facebook result. Each
 * sign-in path hands its credentials to an AsyncTask that calls the shared URLConnHelper off the
 * UI thread and, on success, opens CmaWebViewActivity with a URL built from the helper's user
 * codes.
 */
package com.talrenix.cma;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoginActivity extends AppCompatActivity  {
    private static final String TAG = "====LoginActivity";
    /**
     * mPermissionsPHONE_STATE is true when READ_PHONE_STATE was still missing at the last
     * permissionsPass check.
     */
    private boolean mPermissionsPHONE_STATE,mPermissionsSTORAGE;
    private static final int PERMISSION_REQUEST_CODE = 1;
    ViewPager mViewPager;
    /**
     * Page index the auto-advance timer sets next; each tick uses it and then adds one, so it
     * keeps growing, and the page helpers reduce positions with % numpages.
     */
    int currentPage = 0;
    /**
     * Must match the six inflated intro layouts, the size of gif and the six cases in
     * selectedRadio.
     */
    int numpages = 6;
    RadioGroup mRadio;
    ArrayList viewList;
    CallbackManager callbackManager;
    TextView login_error;
    Spinner countryId;
    /**
     * The Timer ticks on its own background thread; handler is created with the activity on the
     * main thread, so runnables posted to it run where views may be touched.
     */
    Timer timer = new Timer();
    Handler handler = new Handler();

    /**
     * Sized from numpages when the activity is constructed, and filled by setupViewPager.
     */
    GifDrawable[] gif = new GifDrawable[numpages];
    /**
     * Keys come from R.array.country_name and values from the same index of R.array.country_phone;
     * start_login looks keys up with Locale.getCountry().
     */
    HashMap countryLookupMap = null;
    /**
     * One helper is shared by every task; after a successful call, onPostExecute reads codes from
     * its user field, so tasks should not overlap.
     */
    URLConnHelper helper = new URLConnHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The logout runs before super.onCreate and only when the extras hold "msg" equal to
        // "logout"; the chained null checks cover a missing intent, missing extras or a missing
        // key.
        Intent intent =getIntent();
        if(!(intent ==null || intent.getExtras() ==null || intent.getExtras().getString("msg") ==null))
            if(intent.getExtras().getString("msg").equals("logout")){
                SystemInfo.logOut(this);
            }
        super.onCreate(savedInstanceState);
        setContentView(com.talrenix.cma.R.layout.start_show);
        // The start_show layout must already be set, because setupViewPager finds the pager and
        // RadioGroup in it.
        setupViewPager(currentPage);
        //英文country code 有 alpha2 alpha3 兩種, ex TW 與 TWN
        //各國phone 與 code 對應
        countryLookupMap = new HashMap();
        CharSequence[] countryName = getResources().getTextArray(R.array.country_name);
        CharSequence[] countryPhone = getResources().getTextArray(R.array.country_phone);
        // The loop runs over countryName's length, so country_phone needs at least as many
        // entries; a repeated name keeps the phone code of its last occurrence.
        for(int i = 0 ; i< countryName.length;i++){
            countryLookupMap.put(countryName[i],countryPhone[i]);
        }
    }

    /**
     * Returns true only when READ_PHONE_STATE is already granted; otherwise it opens the system
     * request and returns false, and callers drop the attempt, so the user must trigger login
     * again after granting.
     */
    public boolean permissionsPass(){
        String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

        //checking phone status permission
        PermissionsChecker mChecker = new PermissionsChecker(this);
        mPermissionsPHONE_STATE = mChecker.lacksPermissions(PERMISSIONS);

        if(mPermissionsPHONE_STATE){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            return false;
        }else{
            return true;
        }
    }
    private static final int LINE_LOGIN_REQUEST_CODE = 11;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result, LINE or Facebook, first switches the screen to login_page before
        // the result is handled.
        setContentView(com.talrenix.cma.R.layout.login_page);
        // Request code 11 marks the LINE login; any other code is passed to the Facebook
        // callbackManager, which is created in start_login.
        if(requestCode == LINE_LOGIN_REQUEST_CODE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // 登入成功
                    String accessToken = result.getLineCredential().getAccessToken().getAccessToken();
                    String line_userId = result.getLineProfile().getUserId();
                    // The LINE access token and user id arrive in lineLoginTask as strings[0] and
                    // strings[1].
                    new lineLoginTask().execute(accessToken, line_userId);
                    break;
                case CANCEL:
                    // 取消登入
                    Toast.makeText(this, "取消登入", Toast.LENGTH_LONG).show();
                    break;
                case SERVER_ERROR:
                case NETWORK_ERROR:
                case INTERNAL_ERROR:
                    // 登入失敗
                    Toast.makeText(this, "登錄失敗", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }else{
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_REQUEST_CODE && grantResults.length>0) {
            // A denial closes the activity. On a grant, the check runs again only to refresh
            // mPermissionsPHONE_STATE, and its result is ignored. A cancelled request does nothing.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }else{
                permissionsPass();
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        LocalInfo.getNetWorkStatus(getBaseContext());
    }

    //前往看寶寶官網
    public void openBrowserToHome(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(view.getResources().getString(com.talrenix.cma.R.string.kidHome)));
        startActivity(intent);
    }
    //註冊看寶寶
    public void openBrowserToRegister(View view) {
        // Fetches a registration code on a background thread, then opens the registration page in
        // the web view.
        new Register().execute();
    }
    //忘記密碼
    public void forgetpwd(View view) {
        // The page URL travels under the "url" extra key, the same key every path here uses to
        // open CmaWebViewActivity.
        Intent intent = new Intent(LoginActivity.this, CmaWebViewActivity.class);
        String url = view.getResources().getString(com.talrenix.cma.R.string.kidForgotPwdUrl);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        LoginActivity.this.startActivity(intent);
        LoginActivity.this.finish();//關閉本activity
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public void reportSys(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(view.getResources().getString(com.talrenix.cma.R.string.kidReportSysUrl)));
        startActivity(intent);
    }

    //收不到驗證信
    public void reactivate(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(view.getResources().getString(com.talrenix.cma.R.string.kidResendMailUrl)));
        startActivity(intent);
    }

    //LINE登入
    public void line_login(View view) {
        // Both line_login overloads use LINE_LOGIN_REQUEST_CODE, so their results land in the LINE
        // branch of onActivityResult; this one is a view click handler, the other takes a Context.
        startActivityForResult(LineLoginApi.getLoginIntent(view.getContext(),"YOUR_LINE_CHANNEL_ID"), LINE_LOGIN_REQUEST_CODE);
    }

    public void line_login(Context context){
        startActivityForResult(LineLoginApi.getLoginIntent(context,"YOUR_LINE_CHANNEL_ID"), LINE_LOGIN_REQUEST_CODE);
    }

    //Click登入
    public void login(View view) {
        // The old error text is cleared before any check, so a stale message never stays next to a
        // new attempt.
        login_error = findViewById(R.id.error_tip);
        login_error.setText("");

        if (!LocalInfo.getNetWorkStatus(getBaseContext())) {
            new AlertDialog.Builder(this)
                    .setTitle("Message")
                    .setMessage("網路狀態不穩定！請先開啟網路，或檢查網路連線狀態")
                    .setPositiveButton("OK", null).show();
        } else {
            String id= ((TextView) findViewById(com.talrenix.cma.R.id.account)).getText().toString();
            String pass= ((TextView) findViewById(com.talrenix.cma.R.id.passwd)).getText().toString();
            // countryId is assigned in start_login, so this handler only works once the main_show
            // layout is showing.
            String country_code=  countryId.getSelectedItem().toString();
            if(id.equals("") || pass.equals("")) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("訊息")
                        .setMessage("請輸入帳號/密碼")
                        .setPositiveButton("確定", null)
                        .show();
            }else {
                if (permissionsPass()){
                    //帳號不是純英文字母時，非 +886 要加上括號國碼，再做編碼
                    if (!id.matches("[a-zA-Z]+")) {
                        if(!country_code.equals("+886"))
                            id = "(" + country_code + ")" + id;
                        try {
                            // UTF-8 is a charset every Java platform must support; if encode
                            // throws anyway, id keeps its bracketed form.
                            id =  URLEncoder.encode(id, "UTF-8");
                        } catch (Exception e) {
                            System.out.println("id can't be encoded");
                            e.printStackTrace();
                        }
                    }
                    // LoginTask receives the account as strings[0] and the password as strings[1].
                    new LoginTask().execute(id, pass);
                }
            }
        }
    }

    /**
     * Inflates the six intro pages and takes the GifDrawable from each page's GifImageView. Each
     * cast needs the drawable to be a GifDrawable; a null drawable leaves a null slot, which
     * gifanimation logs and skips.
     */
    public void setupViewPager(int currentPage){
        mViewPager=findViewById(com.talrenix.cma.R.id.viewpager);
        mRadio = findViewById(com.talrenix.cma.R.id.RadioGroup);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View v1 = mInflater.inflate(com.talrenix.cma.R.layout.intro_layout_1, null);
        View v2 = mInflater.inflate(com.talrenix.cma.R.layout.intro_layout_2, null);
        View v3 = mInflater.inflate(com.talrenix.cma.R.layout.intro_layout_3, null);
        View v4 = mInflater.inflate(com.talrenix.cma.R.layout.intro_layout_4, null);
        View v5 = mInflater.inflate(com.talrenix.cma.R.layout.intro_layout_5, null);
        View v6 = mInflater.inflate(com.talrenix.cma.R.layout.intro_layout_6, null);
        viewList = new ArrayList<View>();
        viewList.add(v1);
        viewList.add(v2);
        viewList.add(v3);
        viewList.add(v4);
        viewList.add(v5);
        viewList.add(v6);
        GifImageView gifImageView = v1.findViewById(com.talrenix.cma.R.id.imageView);
        GifImageView gifImageView2 = v2.findViewById(com.talrenix.cma.R.id.imageView2);
        GifImageView gifImageView3 = v3.findViewById(com.talrenix.cma.R.id.imageView3);
        GifImageView gifImageView4 = v4.findViewById(com.talrenix.cma.R.id.imageView4);
        GifImageView gifImageView5 = v5.findViewById(com.talrenix.cma.R.id.imageView5);
        GifImageView gifImageView6 = v6.findViewById(com.talrenix.cma.R.id.imageView6);
        gif[0] = (GifDrawable) gifImageView.getDrawable();
        gif[1] = (GifDrawable) gifImageView2.getDrawable();
        gif[2] = (GifDrawable) gifImageView3.getDrawable();
        gif[3] = (GifDrawable) gifImageView4.getDrawable();
        gif[4] = (GifDrawable) gifImageView5.getDrawable();
        gif[5] = (GifDrawable) gifImageView6.getDrawable();
        // start timer
        timer_set(true);
        setViewAnimation(currentPage);
    }

    public void setViewAnimation(int currentPage) {
        // A fresh adapter is set on each call, and any touch on the pager cancels the auto-advance
        // timer. onTouch returns false, so the pager still handles the swipe itself.
        mViewPager.setAdapter(new MyViewPagerAdapter(viewList));
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                timer_set(false);
                return false;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                gifanimation(position);
                selectedRadio(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The GIF and radio for the starting page are set here explicitly, because the page
        // listener only reacts to later page changes.
        gifanimation(currentPage);
        mViewPager.setCurrentItem(currentPage);
        selectedRadio(currentPage);
    }

    public void start_login(View view) {
        // main_show replaces the start layout, so the pager and RadioGroup must be found again. A
        // timer still running reads the mViewPager field on each tick, so it moves on to drive the
        // new pager.
        setContentView(com.talrenix.cma.R.layout.main_show);
        mViewPager=findViewById(com.talrenix.cma.R.id.viewpager);
        mRadio = findViewById(com.talrenix.cma.R.id.RadioGroup);
        setViewAnimation(currentPage);

        /**
         * countryId
         */
        countryId= findViewById(R.id.country_id);
        // parent.getChildAt(0) is the spinner's displayed selection view, which gets black 16-size
        // text each time an item is picked.
        countryId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @SuppressLint("ResourceType")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                ((TextView) parent.getChildAt(0)).setTextSize(16);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Reads the first locale of the device's system configuration, not the app's own
        // resources.
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.country_phone, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryId.setAdapter(adapter);
        // For example, when the locale country is a key in the map, its phone code is found by
        // text in the country_phone adapter and selected; any other country leaves the spinner on
        // its first entry.
        if(countryLookupMap.containsKey(locale.getCountry())){
            int spinnerPosition = adapter.getPosition(countryLookupMap.get(locale.getCountry()).toString());
            countryId.setSelection(spinnerPosition);
        }

        // 取得版本名稱
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String versionName = pInfo.versionName;


        SystemInfo.checking=false;
        //////////////////////////////////facebook官方登入//////////////////////////////
        /////create setUp facebook button，並使用自設的登入button
        RelativeLayout facebook_button = findViewById(R.id.facebook_login);
        // The custom Facebook button checks the network first, then asks LoginManager for the
        // public_profile and email permissions.
        facebook_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LocalInfo.getNetWorkStatus(getBaseContext())) {
                    //dialog
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Message")
                            .setMessage("網路狀態不穩定！請先開啟網路，或檢查網路連線狀態")
                            .setPositiveButton("OK", null).show();
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                }
            }
        });

        // Callback registration
        callbackManager=CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // If the phone-state permission is missing, the Facebook token is dropped after
                // the request opens, and the user must log in again.
                if (permissionsPass()){
                    new fbLoginTask().execute(accessToken.getToken(), loginResult.getAccessToken().getUserId());
                }
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException exception) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("Message")
                        .setMessage("無法使用FB登入，請稍後嘗試。請確認您的網路連線狀態")
                        .setPositiveButton("OK", null).show();
            }
        });

    }
    /*
    mRadio繪圖狀態，判斷當前pager位置
    */
    public void selectedRadio(int position){
        // Positions past the sixth page wrap around, so position 13 gives 13 % 6 = 1 and checks
        // page1; a negative position leaves a negative remainder that matches no case.
        int pageNumber = position % numpages;
        switch(pageNumber) {
            case 0:
                mRadio.check(R.id.page0);
                break;
            case 1:
                mRadio.check(R.id.page1);
                break;
            case 2:
                mRadio.check(R.id.page2);
                break;
            case 3:
                mRadio.check(R.id.page3);
                break;
            case 4:
                mRadio.check(R.id.page4);
                break;
            case 5:
                mRadio.check(R.id.page5);
                break;
        }
    }
    private class Register extends AsyncTask<String, Void, Boolean>{
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            LocalInfo.getNetWorkStatus(getBaseContext());
            Toast.makeText(LoginActivity.this, "連線中......", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            // Runs on the background thread; on success, onPostExecute reads the register code
            // from helper.user.
            return helper.register(LoginActivity.this);
        }
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void onPostExecute(Boolean registered) {
            super.onPostExecute(registered);
            if(registered){
                // TextUtils.htmlEncode escapes HTML characters such as &, <, > and quotes; a code
                // a&b would be appended as a&amp;b.
                String url = getResources().getString(com.talrenix.cma.R.string.kidRegisterUrl) +
                        TextUtils.htmlEncode(helper.user.getRegister_code());
                Intent intent = new Intent(LoginActivity.this, CmaWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                // Only the registration path adds the "type" extra, set to "register".
                bundle.putString("type", "register");
                intent.putExtras(bundle);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }else{
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("Message")
                        .setMessage("無法開啟網站，請確定您的網路連線是否穩定")
                        .setPositiveButton("OK", null).show();
            }
        }
    }
    private class LoginTask extends AsyncTask<String, Void, Boolean>{
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            LocalInfo.getNetWorkStatus(getBaseContext());
            Toast.makeText(LoginActivity.this, "登入中......", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            //登入
            return helper.login(LoginActivity.this, strings[0], strings[1], "login");
        }
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void onPostExecute(Boolean logined) {
            super.onPostExecute(logined);
            if(logined){
                // Saves the login data and sets NotificationChildId.logined before the web view
                // opens and this process ends.
                SystemInfo.setLoginData(LoginActivity.this);
                NotificationChildId.logined = true;
                String url = getResources().getString(com.talrenix.cma.R.string.kidLoginUrl) +
                        TextUtils.htmlEncode(helper.user.getCheck_code());

                Intent intent = new Intent(LoginActivity.this, CmaWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }else{
                // On failure the form stays up and the error_tip view shows the error_forget text.
                login_error = findViewById(R.id.error_tip);
                login_error.setText(R.string.error_forget);
            }
        }
    }
    private class fbLoginTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            LocalInfo.getNetWorkStatus(getBaseContext());
            Toast.makeText(LoginActivity.this, "連線中......", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            //登入
            return helper.fb_login(LoginActivity.this, strings[0], strings[1]);
        }
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void onPostExecute(Boolean logined) {
            super.onPostExecute(logined);
            if(logined){
                // Stores the username and password the helper returned for the Facebook account;
                // this path finishes the activity without ending the process.
                SystemInfo.setfbLoginData(LoginActivity.this, helper.user.getUsername(), helper.user.getPassword());
                String url = getResources().getString(com.talrenix.cma.R.string.kidFbRegisterUrl) +
                        TextUtils.htmlEncode(helper.user.getCheck_code());

                Intent intent = new Intent(LoginActivity.this, CmaWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish(); //返回並結束此Activity
            }else{
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("Message")
                        .setMessage("登入失敗")
                        .setPositiveButton("OK", null)
                        .show(); //登入失敗
            }
        }
    }
    private class lineLoginTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The offline dialog does not cancel the task: doInBackground still runs after
            // onPreExecute returns.
            if(!LocalInfo.getNetWorkStatus(getBaseContext())){
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("Message")
                        .setMessage("網路狀態不穩定！請先開啟網路，或檢查網路連線狀態")
                        .setPositiveButton("OK", null).show();
            }else {
                super.onPreExecute();
            }
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            // The LINE token and user id are stored before the server call, so they are kept
            // whether or not the login succeeds.
            SystemInfo.setLineLoginData(LoginActivity.this,strings[0],strings[1]);
            return helper.line_login(LoginActivity.this, strings[0], strings[1]);
        }
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void onPostExecute(Boolean logined) {
            super.onPostExecute(logined);
            if(logined){
                String url = getResources().getString(com.talrenix.cma.R.string.kidlineRegisterUrl) +
                        TextUtils.htmlEncode(helper.user.getCheck_code());
                Intent intent = new Intent(LoginActivity.this, CmaWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }else{
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("Message")
                        .setMessage("登入失敗，請重新登入。請檢查您的網路連線是否穩定")
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }

    /**
     * true schedules a repeating tick every 13,000 ms, starting at once; false cancels the Timer
     * and nulls it, because a cancelled Timer cannot schedule again. Each true call adds one more
     * repeating task to the current timer, so pair it with a cancel.
     */
    public void timer_set(boolean control){
        if (control) {
            if (timer == null)timer = new Timer();
            final Runnable updateViewPager = new Runnable() {
                @Override
                public void run() {
                    // The current value is set first and then incremented: the first tick sets
                    // page 0, the tick at 13 s sets page 1, and the tick at 26 s sets page 2.
                    mViewPager.setCurrentItem(currentPage++,true);
                }
            };
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(updateViewPager);
                }
            }, 0, 13*1000);
            /*設定13秒的間隔*/
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Restarts the GIF of the selected page from frame 1 and stops all the others; for example,
     * position 8 gives index 8 % 6 = 2. A negative position stops every GIF, and then no index
     * matches in the second loop.
     */
    public void gifanimation(int position){

        if(0 > position){
            for (int k = 0; k < numpages; k++){
                gif[k].stop();
            }
        }
        int currentIndex = position % numpages;

        for (int k = 0; k < numpages; k++){
            if (gif[k] == null){
                Log.d("newlogin", "initial fail");
            }else{
                if(k == currentIndex) {
                    gif[k].seekToFrame(1);
                    gif[k].start();
                }else{
                    gif[k].stop();
                }
            }
        }
    }

    //輸入密碼
    public void login_info(View view) {
        // Moves the focus from the account field to the password field.
        findViewById(com.talrenix.cma.R.id.passwd).requestFocus();
    }

    /**
     * Restyles the account and password fields, focuses the password field and clears any shown
     * error.
     */
    public void passwd_info(View view) {
        findViewById(com.talrenix.cma.R.id.account).setBackgroundResource(com.talrenix.cma.R.drawable.enter_background);
        EditText passwd = findViewById(com.talrenix.cma.R.id.passwd);
        passwd.setBackgroundResource(com.talrenix.cma.R.drawable.down_input_edit);
        passwd.requestFocus();
        login_error = findViewById(R.id.error_tip);
        login_error.setText("");
    }
}
