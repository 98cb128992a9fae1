/*
 * Collects a listener's first name, last name, email, phone and message and submits them as a text
 * message to a content URL received through the intent. onCreate pre-fills the contact fields from
 * stored UserInfo, wires the listeners, and attaches one shared TextWatcher to all five fields so
 * the send button image and the character counter follow every edit. A valid send saves the
 * trimmed contact fields back to storage, then posts through mirabexHttpUtils. The callback hides
 * the indicator and reuses showPopup for both success and failure, hiding the send layout while
 * the popup is up. Closing by the header button or by back goes through exit, so both use the
 * slide-out animation.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.TextStation;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.views.RoundedFrameLayout;
import com.axhive.logging.LogFactory;

import java.net.SocketTimeoutException;

import roboguice.inject.InjectView;

/**
 * Activity for Send new text station page
 */

public class NewTextStationActivity extends BaseAdActivity {

    @InjectView(R.id.text_station_root_frame_layout)
    private RoundedFrameLayout rootFrameLayout;
    @InjectView(R.id.text_station_header_close_button)
    private ImageView headerCloseButton;
    @InjectView(R.id.text_station_header_text)
    private TextView headerTitleText;
    @InjectView(R.id.text_station_name_et)
    private EditText nameEt;
    @InjectView(R.id.text_station_lname_et)
    private EditText lnameEt;
    @InjectView(R.id.text_station_email_et)
    private EditText emailEt;
    @InjectView(R.id.text_station_phone_et)
    private EditText phoneEt;
    @InjectView(R.id.text_station_message_et)
    private EditText messageEt;
    @InjectView(R.id.text_station_send_button)
    private ImageView sendButton;
    @InjectView(R.id.text_station_title)
    private TextView textStationTitle;
    @InjectView(R.id.text_station_symbols)
    private TextView textSymbols;
    @InjectView(R.id.text_scroll_layout)
    private ScrollView scrollLayout;
    @InjectView(R.id.indicator_image_layout)
    private View indicatorImageLayout;
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;
    @InjectView(R.id.text_station_layout)
    private RelativeLayout textStationLayout;
    @InjectView(R.id.text_station_send_layout)
    private LinearLayout sendLayout;



    /**
     * Restored from storage in onCreate, or a fresh instance when nothing is stored; it is updated
     * on send so the typed contact details are pre-filled on the next visit.
     */
    private UserInfo userInfo;
    /**
     * Destination passed to sendText, read from the CONTENT_URL_PARAMETER extra.
     */
    private String url;
    private String hexTheme;

    /**
     * Upper bound shown by the counter; the remaining count is this value minus the current
     * message length.
     */
    private static final int MAX_CHAR_COUNT = 500;

    public static final String STATION_NAME_PARAMETER = "stationName";
    public static final String HEX_THEME = "hexTheme";

    public static final String CONTENT_URL_PARAMETER = "contentUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_text_station_layout);
        // Pairs with exit, which plays slide_out when the screen closes.
        overridePendingTransition(R.anim.slide_in, R.anim.empty_anim);

        userInfo = storageDAO.restoreData(UserInfo.class);
        if(userInfo == null) {
            userInfo = new UserInfo();
        }

        // Rounded corners for background
        rootFrameLayout.setCornersEnabled(true, true, false, false);

        headerTitleText.setTypeface(getUiManager().getCustomFont(2).getTypeface(), Typeface.NORMAL);
        textStationTitle.setTypeface(getUiManager().getCustomFont(2).getTypeface(), Typeface.NORMAL);

        url = getIntent().getStringExtra(CONTENT_URL_PARAMETER);
        hexTheme = getIntent().getStringExtra(HEX_THEME);

        // The message starts empty, so the counter first shows the full 500 of 500.
        textSymbols.setText(String.format(getString(R.string.tk8_text_chatacters),MAX_CHAR_COUNT,MAX_CHAR_COUNT));

        headerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        if(userInfo != null) {
            nameEt.setText(userInfo.getFirstName());
            lnameEt.setText(userInfo.getLastName());
            emailEt.setText(userInfo.getEmail());
            phoneEt.setText(userInfo.getTelephone());
            messageEt.setText("");
        } else {
            nameEt.setText("");
            lnameEt.setText("");
            emailEt.setText("");
            phoneEt.setText("");
            messageEt.setText("");

        }


        // click on send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validity is checked again here because the click listener fires whether or not
                // the button shows the disabled image; an incomplete form makes the tap do
                // nothing.
                if(isSendButtonEnabled()) {
                    hideKeyboard(NewTextStationActivity.this);

                    // The trimmed values are what gets stored, and backupData writes the record
                    // after every setter has run.
                    userInfo.setFirstName(nameEt.getText().toString().trim());
                    userInfo.setLastName(lnameEt.getText().toString().trim());
                    userInfo.setEmail(emailEt.getText().toString().trim());
                    userInfo.setTelephone(phoneEt.getText().toString().trim());
                    userInfo.setLoadComplete(true);
                    storageDAO.backupData(UserInfo.class, userInfo);
                    mirabexHttpUtils.sendText(url,
                            messageEt.getText().toString(),
                            emailEt.getText().toString(),
                            nameEt.getText().toString(),
                            lnameEt.getText().toString(),
                            phoneEt.getText().toString(),
                            handlerWrapper, new DataCallback<TextStation>() {
                                @Override
                                public void onReady(TextStation data) {
                                    // A null response falls through with no popup and no change to
                                    // the indicator.
                                    if(data != null) {
                                        LogFactory.get().i("newTextStationActivity", "text message data  = " + data.getMessage());


                                        // Only the code "1" counts as success, and any other code
                                        // gets the failure popup; getCode() is called on data
                                        // directly, so a null code would throw here.
                                        if(data.getCode().equals("1")) {
                                            omnitureHelper.onShared(NewTextStationActivity.this);
                                            hideIndicator(indicatorImageView);
                                            indicatorImageLayout.setVisibility(View.GONE);
                                            // On success the OK button closes the activity with
                                            // finish(); unlike exit, no custom close transition is
                                            // requested.
                                            showPopup(R.drawable.tk8_permission_text_message_send, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    hidePermission();
                                                    sendLayout.setVisibility(View.VISIBLE);
                                                    finish();
                                                }
                                            }, null);
                                            sendLayout.setVisibility(View.INVISIBLE);
                                        } else {
                                            LogFactory.get().i("newTextStationActivity", "text message hasn't sent with message = " + data.getMessage());
                                            hideIndicator(indicatorImageView);
                                            indicatorImageLayout.setVisibility(View.GONE);
                                            // On failure OK only hides the popup and shows the
                                            // send controls again, leaving the form filled so the
                                            // user can retry.
                                            showPopup(R.drawable.tk8_recorder_failed_send_background, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    hidePermission();
                                                    sendLayout.setVisibility(View.VISIBLE);
                                                }
                                            }, null);

                                            sendLayout.setVisibility(View.INVISIBLE);

                                        }


                                    }

                                }

                                @Override
                                public void onError(Exception e) {
                                    hideIndicator(indicatorImageView);
                                    indicatorImageLayout.setVisibility(View.GONE);
                                    showPopup(R.drawable.tk8_recorder_failed_send_background, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hidePermission();
                                            sendLayout.setVisibility(View.VISIBLE);
                                        }
                                    }, null);

                                    sendLayout.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onTimeout(SocketTimeoutException e) {
                                    hideIndicator(indicatorImageView);
                                    indicatorImageLayout.setVisibility(View.GONE);
                                    showPopup(R.drawable.tk8_recorder_failed_send_background, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hidePermission();
                                            sendLayout.setVisibility(View.VISIBLE);
                                        }
                                    }, null);

                                    sendLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                }
            }


        });

        // Swaps the button image to mirror the press state. During a touch the pressed image
        // appears only when the form is valid; on release it shows the enabled or disabled image.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if(isSendButtonEnabled()) {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button));
                    } else {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button_disabled));
                    }
                } else {
                    if(isSendButtonEnabled()) {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button_click));
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // receives the tap.
                return false;
            }
        });


        messageEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Every time Message EditText gets focused, scroll to bottom
                    scrollLayout.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        // The same textWatcher instance serves all five fields. It is created by a field
        // initializer, so it already exists when these calls run.
        messageEt.addTextChangedListener(textWatcher);

        nameEt.addTextChangedListener(textWatcher);
        lnameEt.addTextChangedListener(textWatcher);
        emailEt.addTextChangedListener(textWatcher);
        phoneEt.addTextChangedListener(textWatcher);

        changeBackgroundColor();

    }

    /**
     * Fills the layout's existing GradientDrawable with a two-stop gradient: the orange color, and
     * a second color made by subtracting a packed ARGB int with alpha 0 from it as a plain
     * integer. The layout background must be a GradientDrawable, or the cast throws.
     */
    private void changeBackgroundColor() {
        int color1 = getResources().getColor(R.color.color_orange_player_subtitle);
        float alpha = 0.0f;
        float red = 0.027f;
        float green = 0.27f;
        float blue = 0.047f;
        int color2 = color1 - Color.argb(alpha,red,green,blue);

        GradientDrawable drawable = (GradientDrawable)textStationLayout.getBackground();
        int[] colors = {
                color1,
                color2
        };
        drawable.setColors(colors);
        textStationLayout.setBackground(drawable);
    }

    /**
     * Shared by every input field, so these callbacks receive whichever field changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Re-evaluating all fields on each keystroke keeps the button image in step with
            // validity; for example, deleting the last phone character switches it to the disabled
            // image.
            if(isSendButtonEnabled()) {
                // Change to enabled button background color
                sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button));
            } else {
                // Change to disabled button background color
                sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button_disabled));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Other fields report here too, so the counter is updated only while the message field
            // has focus, which makes s the message text. For example, 12 typed characters pass 488
            // and 500 to the format string.
            if (messageEt.isFocused()){
                // Calculate allowed characters
               final int	length = s.length();

                // Posted through handlerWrapper rather than set directly; length is captured as a
                // final local so the Runnable can read it.
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        textSymbols.setText(String.format(getString(R.string.tk8_text_chatacters),
                                MAX_CHAR_COUNT - length,MAX_CHAR_COUNT));
                    }
                });
            }

        }
    };

    @Override
    public void onBackPressed() {
        exit();
    }


    /**
     * Check if can enable SEND button
     * Get enabled only if all necessary fields are filled
     */
    private boolean isSendButtonEnabled() {
        // Every field must be non-empty after trimming, so whitespace-only input counts as empty,
        // and the email must also match Patterns.EMAIL_ADDRESS.
        if(TextUtils.isEmpty(messageEt.getText().toString().trim()) ||
                TextUtils.isEmpty(nameEt.getText().toString().trim()) ||
                TextUtils.isEmpty(lnameEt.getText().toString().trim()) ||
                !isValidEmail(emailEt.getText().toString().trim()) ||
                TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check if email address is valid
     */
    public static boolean isValidEmail(CharSequence target) {
        if (android.text.TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * This method shows permission screen. If config property "permissionPopupDisabled" is true
     * then permission view doesn't shows at all and it's click listener immediately receives control.
     */
    public void showPermission(int backgroundResId, final View.OnClickListener okClick, final View.OnClickListener laterClick) {
        // parseBoolean returns false for a missing (null) property or any text other than "true"
        // (ignoring case), so the popup shows by default. When the property is true, okClick runs
        // at once with a null view and must be non-null.
        if (Boolean.parseBoolean(config.getProperty("permissionPopupDisabled"))) {
            okClick.onClick(null);
        } else {
            showPopup(backgroundResId, okClick, laterClick);
        }
    }

    /**
     * Popup View
     */
    public void showPopup(int backgroundResId, View.OnClickListener okClick, final View.OnClickListener laterClick) {
        // The popup is a view already in the layout, reused for every message by swapping its
        // background image and listeners.
        View permissionView = findViewById(R.id.permissions);
        ImageView permissionBackground = permissionView.findViewById(R.id.permission_background);
        TextView permissionLater = permissionView.findViewById(R.id.permission_later);
        Button permissionOk = permissionView.findViewById(R.id.permission_ok);
        // Tints the OK button background with the theme color using SRC_IN.
        permissionOk.getBackground().setColorFilter(uiManager.getThemeColor(), PorterDuff.Mode.SRC_IN);

        permissionLater.setTextColor(uiManager.getThemeColor());
        // The "later" option stays invisible but still receives laterClick; every call on this
        // screen passes null for it.
        permissionLater.setVisibility(View.INVISIBLE);
        permissionBackground.setImageDrawable(getResources().getDrawable(backgroundResId));
        permissionView.setVisibility(View.VISIBLE);
        // Alpha is reset to 1 so the popup is fully opaque whatever alpha the view had before.
        permissionView.setAlpha(1.0f);
        permissionOk.setOnClickListener(okClick);
        permissionLater.setOnClickListener(laterClick);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) permissionLater.getLayoutParams();
    }

    /**
     * Hide keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // With nothing focused, a new unattached View stands in so that getWindowToken has an
        // object to be called on.
        if (v == null)
            v = new View(activity);

        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Hide permission popup
     */
    public void hidePermission() {
        // Only hides the popup; its listeners stay attached until the next showPopup replaces
        // them.
        findViewById(R.id.permissions).setVisibility(View.GONE);
    }

    /**
     * Finish activity
     */
    void exit() {
        // overridePendingTransition comes after finish so that the slide-out applies to this
        // activity's closing transition.
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out);
    }
}
