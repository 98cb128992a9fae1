/*
 * Signs the user in with an email and password and returns a login token to the screen that
 * started it. The login button posts the credentials from a new thread through MirabexHttpUtils
 * and passes it two callbacks. On success, data.token is read from the JSON response and saved,
 * together with the category token from the launching intent, in the default shared preferences.
 * The activity then finishes with LOGIN_RESULT_OK. A 401 response or an unparsable body shows the
 * login error dialog, and other failures show a connection error. Two links open web pages for
 * registering and for resetting the password, and the views and uiCalculations are filled in by
 * injection.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Pair;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.utils.RunnableWithParams;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class LoginActivity extends BaseActivity {

    @InjectView(R.id.header_title_textview)
    private TextView headerTextView;

    @InjectView(R.id.indicator_image_view)
    ImageView indicatorImageView;

    @InjectView(R.id.header_back_button)
    private ImageView backButton;

    @InjectView(R.id.login_text)
    TextView loginText;
    @InjectView(R.id.login_logo)
    ImageView loginLogo;
    @InjectView(R.id.login_email_ed)
    EditText emailEditText;
    @InjectView(R.id.login_pass_ed)
    EditText passEditText;
    @InjectView(R.id.login_button)
    Button loginButton;
    @InjectView(R.id.login_text2)
    TextView loginText2;
    @InjectView(R.id.login_forget_password)
    TextView loginForgetPassword;

    @InjectView(R.id.login_scroll_layout)
    private SendActivity.NonFocusingScrollView scrollView;

    /**
     * Read from the "login_token" extra and saved next to the returned token, so the token can be
     * stored under the category that asked for the login.
     */
    private String categoryToken;

    @Override
    protected void onSave() {

    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected void onRestore() {

    }

    /**
     * Injected, and used only to size the header.
     */
    @Inject
    protected UiCalculations uiCalculations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        RelativeLayout headerLayout = findViewById(R.id.header_layout);
        // The header's height is set from the top bar dimension, and only when the layout contains
        // a header.
        if (headerLayout != null) {
            uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height,
                    headerLayout);
        }


        // Prefers "login_title" and falls back to "content_title" when it is null or empty. For
        // example, an empty login_title with content_title "News" gives the header "News".
        String title = StringUtils.isNotEmpty(getIntent().getStringExtra("login_title")) ? getIntent().getStringExtra("login_title") : getIntent().getStringExtra("content_title");
        headerTextView.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
        categoryToken = getIntent().getStringExtra("login_token");
        // Opens the registration page in WebContentActivity and passes the caller's
        // "nxt_scrn_title" on as that screen's title extra.
        loginText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("content_url", "https://www.radioshow.example/user/register");
                intent.putExtra("nxt_scrn_title", getIntent().getStringExtra("nxt_scrn_title"));
                intent.setClass(LoginActivity.this, WebContentActivity.class);
                MirabexAppUtils.openActivity(LoginActivity.this, WebContentActivity.class, intent);
            }
        });
        // Same as the register link, but opens the password-reset page.
        loginForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("content_url", "https://www.radioshow.example/user/password");
                intent.putExtra("nxt_scrn_title", getIntent().getStringExtra("nxt_scrn_title"));
                intent.setClass(LoginActivity.this, WebContentActivity.class);
                MirabexAppUtils.openActivity(LoginActivity.this, WebContentActivity.class, intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailEditText.getText().toString();
                final String password = passEditText.getText().toString();
                // If either field is empty, the tap does nothing and shows no message.
                if (StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(password)) {
                    // The request runs on a new thread rather than the UI thread, and lockScreen
                    // is called there first.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            lockScreen();
                            MirabexHttpUtils mirabexHttpUtils = new MirabexHttpUtils(LoginActivity.this);
                            List<Pair> pairs = new ArrayList<Pair>();
                            pairs.add(new Pair("email", email));
                            pairs.add(new Pair("password", password));
                            // getParam holds the response body as a string.
                            RunnableWithParams successCallback = new RunnableWithParams<String>() {
                                @Override
                                public void run() {
                                    unlockScreen();
                                    String loginData = getParam();
                                    // An empty body hides the indicator but leaves the screen open
                                    // with no message.
                                    if (StringUtils.isNotEmpty(loginData)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(loginData);
                                            // Expects a body shaped like {"data":{"token":"..."}}.
                                            // A missing key or invalid JSON throws, which shows
                                            // the login error dialog.
                                            JSONObject dataObject = jsonObject.getJSONObject("data");
                                            String token = dataObject.getString("token");
                                            MirabexAppUtils.saveLoginToken(PreferenceManager.getDefaultSharedPreferences(LoginActivity.this), token, categoryToken);
                                            // The launching intent is returned as the result data,
                                            // so the caller gets its own extras back along with
                                            // LOGIN_RESULT_OK.
                                            LoginActivity.this.setResult(BaseWebActivity.LOGIN_RESULT_OK, getIntent());
                                            LoginActivity.this.finish();
                                        } catch (Exception e) {
                                            // The dialog is built and shown on the UI thread
                                            // through runOnUiThread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                                                    alertDialog.setMessage(getString(R.string.login_error));
                                                    alertDialog.setPositiveButton(R.string.ok_button, null);
                                                    alertDialog.show();
                                                }
                                            });
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };
                            // getParam holds the HTTP status code, which may be null.
                            RunnableWithParams errorCallback = new RunnableWithParams<Integer>() {
                                @Override
                                public void run() {
                                    Integer resultCode = getParam();
                                    // Only 401 counts as wrong credentials. A null code or any
                                    // other code, such as 500, shows the connection error instead.
                                    if (resultCode != null && resultCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                unlockScreen();
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                                                alertDialog.setMessage(getString(R.string.login_error));
                                                alertDialog.setPositiveButton(R.string.ok_button, null);
                                                alertDialog.show();
                                            }
                                        });

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                unlockScreen();
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                                                alertDialog.setMessage(getString(R.string.native_login_connection_error));
                                                alertDialog.setPositiveButton(R.string.ok_button, null);
                                                alertDialog.show();
                                            }
                                        });
                                    }
                                }
                            };
                            // The email and password are passed straight to sendLoginRequest along
                            // with both callbacks.
                            mirabexHttpUtils.sendLoginRequest("https://www.radioshow.example/appconnect/api/v1/authorization", email, password, successCallback, errorCallback);
                        }
                    }).start();
                }
            }
        });

        // When either field gains focus, it waits 200 ms and then smooth-scrolls the form to y =
        // 500 px. The shared listener gives both fields the same behaviour.
        View.OnFocusChangeListener loginFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    handlerWrapper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, 500);
                        }
                    }, 200);
                }
            }
        };
        emailEditText.setOnFocusChangeListener(loginFocusListener);

        passEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Logs in on the keyboard's Done action when no key event comes with it, or on an
                // Enter key-down event. Other actions and Enter key-up return false, so the
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE && event == null
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    loginButton.callOnClick();
                    return true;
                }
                return false;
            }
        });
        passEditText.setOnFocusChangeListener(loginFocusListener);
    }

    /**
     * Hides the keyboard and shows the busy indicator while the request is running.
     */
    private void lockScreen() {
        hideSoftKeyboard(this, passEditText);
        showIndicator(indicatorImageView);
    }

    /**
     * Only hides the indicator; the keyboard is not shown again.
     */
    private void unlockScreen() {
        hideIndicator(indicatorImageView);
    }

    /**
     * Uses the view's application window token, so any view in the window can be passed to close
     * the keyboard.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
}
