/*
 * Runs the login screen, offering two routes that both end by storing the returned user through
 * CommonUtils, opening HomeActivity and finishing this screen. The SMS route posts the phone
 * number to ask for a code and starts a countdown on the send button from the seconds the server
 * returns. It then posts the phone and code together. The social route gets a profile map either
 * from UMShareAPI's listener or from the Google sign-in result; handleAuthComplete copies it into
 * a fresh userInfo, and login then posts it. The Google client is built in onResume and must not
 * have reported a connection failure before signInGoogle starts its intent; onActivityResult
 * routes the answer back.
 */
package com.welvelin.android.ui.user;

import com.welvelin.android.GlobalConfig;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.SmsBean;
import com.welvelin.android.bean.UserInfo;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.RESTFulCallback;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lzy.okgo.OkGo;
import com.socks.library.KLog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.edtPhoneNum)
    EditText edtPhoneNum;
    @BindView(R.id.edtPhoneCode)
    EditText edtPhoneCode;
    @BindView(R.id.tvSendPhoneCode)
    TextView tvSendPhoneCode;
    @BindView(R.id.tvLoginBySMS)
    TextView tvLoginBySMS;

    /**
     * Profile that handleAuthComplete fills and login reads; it is replaced on every third-party
     * sign-in.
     */
    UserInfo userInfo;
    /**
     * Resend countdown, null until the first code request succeeds; it is cancelled on SMS login
     * success and in onDestroy.
     */
    CountDownTimer loginTimer;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Nothing to set up here; the screen keeps its logic in the activity itself.
     */
    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        userInfo = new UserInfo();
        // Starts disabled because both fields are empty; the watcher below turns it on.
        tvLoginBySMS.setEnabled(false);
        // Both fields must be filled for the login button, so both are watched.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks both fields rather than only s, because one watcher serves both: typing a
                // code while the phone field is empty keeps the button disabled.
                if (!TextUtils.isEmpty(edtPhoneNum.getText()) && !TextUtils.isEmpty(edtPhoneCode.getText())) {
                    tvLoginBySMS.setEnabled(true);
                } else {
                    tvLoginBySMS.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        edtPhoneCode.addTextChangedListener(watcher);
        edtPhoneNum.addTextChangedListener(watcher);
    }

    /**
     * Receives the profile result for the three UMShareAPI buttons; each outcome ends the loading
     * that onViewClicked showed.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Dismissed first: the login request shows its own loading until it answers.
            dismissLoading();
            handleAuthComplete(platform, data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            KLog.e(TAG, "umAuthListener -> onError:" + t.getMessage());
            Toast.makeText(mContext, getResources().getString(R.string.failed) + ": " + t.getMessage(), Toast
                    .LENGTH_LONG).show();
            dismissLoading();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(mContext, getResources().getString(R.string.canceled), Toast.LENGTH_LONG).show();
            dismissLoading();
        }
    };

    /**********************************************   Google       *****************************************************/
    private static final int RC_GOOGLE_SIGN_IN = 3222;
    private GoogleSignInOptions mGoogleSignInOptions;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set true before the client is built and cleared only by the failure callback, so it means no
     * failure has been reported yet; signInGoogle checks it.
     */
    private boolean mGoogleApiClientConnected = false;

    /**
     * Builds the options and client only when Play services report SUCCESS; later calls do nothing
     * unless a connection failure cleared the flag, which lets the next onResume build a new
     * client.
     */
    private void initGoogleSignIn() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        // OK.
        if (resultCode == ConnectionResult.SUCCESS) {
            if (mGoogleSignInOptions == null) {
                // Adds the email scope to the default sign-in.
                mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
            }

            if (!mGoogleApiClientConnected) {
                mGoogleApiClientConnected = true;

                // enableAutoManage ties the client's connect and disconnect to this activity's
                // lifecycle.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                KLog.i("GoogleApiClient connect failed: ", "errorCode: " + connectionResult
                                        .getErrorCode(), "errorMsg: " + connectionResult.getErrorMessage());
                                // With the flag cleared, signInGoogle refuses with a toast, and
                                // the next onResume rebuilds the client.
                                mGoogleApiClientConnected = false;
                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
                        .build();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a client whose connection failed is rebuilt when the user comes
        // back.
        initGoogleSignIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise tick on into the unbound views.
        if (loginTimer != null) {
            loginTimer.cancel();
        }
    }

    /*************************************         Phone                           ******************************************************/
    private void newCountDownTimer(long millisInFuture) {
        // Ticks once a second; for example, 60000 ms counts down through whole seconds to the
        // resend text. The send button stays disabled until onFinish, which blocks repeat requests
        // during the wait.
        try {
            loginTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 4500 ms left shows "4s".
                    tvSendPhoneCode.setText(millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    tvSendPhoneCode.setEnabled(true);
                    tvSendPhoneCode.setText(getResources().getString(R.string.resend));
                }
            };
            tvSendPhoneCode.setEnabled(false);
            loginTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches every bound click by view id; the three UMShareAPI buttons show loading first and
     * pass the same umAuthListener, which reports back.
     */
    @OnClick({R.id.tvSendPhoneCode, R.id.tvLoginBySMS, R.id.llLoginByQQ, R.id.llLoginByWX, R.id
            .llLoginByFacebook, R.id.llLoginByGoogle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvSendPhoneCode:
                sendCode(edtPhoneNum.getText().toString());
                break;
            case R.id.tvLoginBySMS:
                loginSms();
                break;
            case R.id.llLoginByGoogle:
                signInGoogle();
                break;
            case R.id.llLoginByFacebook:
                showLoading();
                UMShareAPI.get(this).getPlatformInfo(mContext, SHARE_MEDIA.FACEBOOK, umAuthListener);
                break;
            case R.id.llLoginByWX:
                showLoading();
                UMShareAPI.get(this).getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.llLoginByQQ:
                showLoading();
                UMShareAPI.get(this).getPlatformInfo(mContext, SHARE_MEDIA.QQ, umAuthListener);
                break;
        }
    }

    /**
     * Rejects an empty number locally; otherwise it posts the number as multipart and, on success,
     * readies the code field and starts the resend countdown.
     */
    private void sendCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showMessage(getResources().getString(R.string.phone_number_empty_tips));
            return;
        }
        showLoading();
        OkGo.<SmsBean>post(GlobalConfig.BASE_URL + "/api/user/sms").tag("API_USER_SMS").isMultipart(true)
                .params("phone", phone)
                .execute(new RESTFulCallback<SmsBean>() {
            @Override
            public void onFail(BadModel badModel) {
                dismissLoading();
                showMessage(badModel.message);
            }

            @Override
            public void onSuccess(SmsBean smsBean) {
                dismissLoading();
                // Moves focus and the cursor to the code field so the received code can be typed
                // at once.
                edtPhoneCode.setFocusable(true);
                edtPhoneCode.setFocusableInTouchMode(true);
                edtPhoneCode.requestFocus();
                edtPhoneCode.setSelection(0);
                // last is treated as seconds, so 60 becomes a 60000 ms countdown.
                newCountDownTimer(smsBean.last * 1000);
            }
        });
    }

    /**
     * Does no empty check of its own, because the button that calls it is enabled only when both
     * fields hold text.
     */
    private void loginSms() {
        showLoading();
        OkGo.<UserInfo>post(GlobalConfig.BASE_URL + "/api/user/login").tag("API_SMS_LOGIN")
                .params("phone", edtPhoneNum.getText().toString())
                .params("code", edtPhoneCode.getText().toString())
                .execute(new RESTFulCallback<UserInfo>() {
            @Override
            public void onFail(BadModel badModel) {
                dismissLoading();
                showMessage(badModel.message);
            }

            @Override
            public void onSuccess(UserInfo loginResponse) {
                // Stops the resend countdown before leaving; it is null if no code request
                // succeeded on this screen.
                if (loginTimer != null){
                    loginTimer.cancel();
                }

                dismissLoading();
                // Stores the user before HomeActivity starts, and finish takes the login screen
                // off the back stack.
                CommonUtils.setUserInfo(loginResponse);
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * Posts the profile gathered in userInfo as multipart; each value is joined to an empty
     * string, so a null field is sent as the text "null" and gender as its digit.
     */
    private void login() {
        showLoading();
        KLog.i("login -> : userInfo" + userInfo.toString());
        OkGo.<UserInfo>post(GlobalConfig.BASE_URL + "/api/user/signin").tag("API_LOGIN").isMultipart(true)
                .params("nickname", "" + userInfo.nickname)
                .params("gender", "" + userInfo.gender)
                .params("avatar", "" + userInfo.avatar)
                .params("openid", "" + userInfo.openid)
                .params("country", "" + userInfo.country)
                .params("province", "" + userInfo.province)
                .params("city", "" + userInfo.city)
                .execute(new RESTFulCallback<UserInfo>() {
            @Override
            public void onFail(BadModel badModel) {
                dismissLoading();
                // Falls back to the generic login_failed text when the server gives no message, so
                // the user always sees a reason.
                if (badModel == null || TextUtils.isEmpty(badModel.message)) {
                    KLog.i("login onFail -> BadModel is null or empty");
                    showMessage(getResources().getString(R.string.login_failed));
                } else {
                    showMessage(badModel.message);
                }
            }

            @Override
            public void onSuccess(UserInfo loginResponse) {
                dismissLoading();
                CommonUtils.setUserInfo(loginResponse);
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                LoginActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to UMShareAPI first so its sign-ins can complete; only the Google
        // request code is handled here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_GOOGLE_SIGN_IN:
                // Ends the loading shown by signInGoogle, whatever the outcome.
                dismissLoading();
                if (resultCode == RESULT_OK) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleGoogleSignInResult(result);
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.canceled), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Checks Play services again at click time; when they are unavailable it shows the resolution
     * dialog only if the user can fix the error, and otherwise just logs.
     */
    private void signInGoogle() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, 2404).show();
            }
            KLog.i("signInGoogle failed, Google play services not available. resultCode: " + resultCode);
        } else {
            // A reported connection failure stops here; otherwise loading stays up until
            // onActivityResult answers.
            if (!mGoogleApiClientConnected) {
                Toast.makeText(mContext, getResources().getString(R.string.failed) + ": " + "GoogleApiClient" +
                        " connect failed", Toast.LENGTH_LONG).show();
            } else {
                showLoading();
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
            }
        }
    }

    /**
     * Turns a successful Google sign-in into the same keys the UMShareAPI platforms give (id,
     * name, profile_image_url), so handleAuthComplete treats both routes alike.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleGoogleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            KLog.i("handleGoogleSignInResult success");
            // Signed in successfully, pass the account data on for login.
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                Map<String, String> map = new HashMap<>();
                map.put("id", acct.getId());
                map.put("name", acct.getDisplayName());
                // The photo is optional; without it the avatar stays unset.
                if (acct.getPhotoUrl() != null) {
                    map.put("profile_image_url", (acct.getPhotoUrl()).toString());
                }
                handleAuthComplete(SHARE_MEDIA.GOOGLEPLUS, map);
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.failed) + ": " + "GoogleSignInAccount is " +
                        "null", Toast.LENGTH_LONG).show();
                KLog.i("handleGoogleSignInResult", "failed: " + "GoogleSignInAccount is null");
            }
        } else {
            // 签名失败
            Toast.makeText(mContext, getResources().getString(R.string.failed) + " :" + result.getStatus(), Toast.LENGTH_LONG).show();
            KLog.i("handleGoogleSignInResult", "failed: " + result.getStatus());
        }
    }


    /**
     * Copies the recognised keys into userInfo and then always calls login; unrecognised keys are
     * only logged.
     */
    private void handleAuthComplete(SHARE_MEDIA platform, Map<String, String> data) {
        // A fresh user for each sign-in, so nothing of an earlier, failed one is sent with it.
        userInfo = new UserInfo();
        StringBuilder builder = new StringBuilder();
        for (String key : data.keySet()) {
            if (key.equals("country")) {
                userInfo.country = data.get(key);
            }
            if (key.equals("openid")) {
                userInfo.openid = data.get(key);
            }
            // With no openid, the id gets the platform's string form as a prefix to keep ids from
            // different platforms apart. Key order does not matter: if openid comes first this is
            // skipped, and if it comes later it overwrites the prefixed value.
            if (key.equals("id") && TextUtils.isEmpty(userInfo.openid)) {
                userInfo.openid = platform.toString() + data.get(key);
            }
            if (key.equals("gender")) {
                // Only a value equal to the localised man string gives 0; any other text gives 1.
                userInfo.gender = data.get(key).equals(getResources().getString(R.string.man)) ? 0 : 1;
            }
            if (key.equals("city")) {
                userInfo.city = data.get(key);
            }
            if (key.equals("profile_image_url")) {
                userInfo.avatar = data.get(key);
            }
            if (key.equals("province")) {
                userInfo.province = data.get(key);
            }
            if (key.equals("name")) {
                userInfo.nickname = data.get(key);
            }
            // Only the keys are logged; the values may hold access tokens.
            builder.append(key);
            builder.append("\n");
        }

        KLog.d("Auth login onComplete: ", builder.toString());

        login();
    }
}
