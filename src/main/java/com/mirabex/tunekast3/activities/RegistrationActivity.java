/*
 * Shows a registration form whose fields come from a config file in the app's assets, then
 * validates the entries and uploads them to the station's registration URL, reporting success,
 * error or cancel as the activity result. onCreate parses the config named by the intent extra,
 * and setupActivity builds one input row per configured field, keyed by field type in the fields
 * map. The Continue button and a Facebook login both end in onContinueButtonPressed. The Facebook
 * path asks only for the permissions the configured field types need, fetches those profile fields
 * with a Graph request, and copies them into the rows. The static gender list shared by the rows
 * and the Facebook mapping is loaded by createRegistrationItems, so that method must run before
 * any gender lookup.
 */
package com.mirabex.tunekast3.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.RegistrationData;
import com.mirabex.tunekast3.models.RegistrationData.RegistrationField;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.parsers.UploadAudioResultParser;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.GlideApp;
import com.mirabex.tunekast3.utils.Pair;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.inject.Inject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class RegistrationActivity extends BaseActivity {
    public final static int REQUEST_CODE = 228;
    public final static String EXTRA_PATH_TO_CONFIG = "EXTRA_PATH_TO_REGISTRATION_CONFIG";
    
    public final static String SHARED_REGISTRATION_WAS_SHOWN = "SHARED_REGISTRATION_WAS_SHOWN";
    public final static String SHARED_REGISTRATION_RESULT = "SHARED_REGISTRATION_RESULT";
    public final static String SHARED_REGISTRATION_DATA = "SHARED_REGISTRATION_DATA";
    
    /**
     * Registration was done without any error
     */
    public final static int RESULT_SUCCESS = 0;
    /**
     * Error was happens - conflict with settings or server(due to download)
     */
    public final static int RESULT_ERROR = 1;
    /**
     * Back button was pressed - user canceled registration
     */
    public final static int RESULT_CANCELED = 2;
    
    @Inject private ImageLoader imageLoader;

    @Inject private ImageDecoder imageDecoder;

    
    @InjectView(R.id.station_logo) private ImageView logoImageView;
    
    @InjectView(R.id.content_layout) private LinearLayout itemsLayout;

    @InjectView(R.id.text_description_view) private TextView introductionTextView;
    @InjectView(R.id.text_privacy_view) private TextView privacyTextView;
    
    @InjectView(R.id.continue_button) private Button continueButton;
    @InjectView(R.id.fb_continue_button) private Button fbContinueButton;
    
    /**
     * Parsed form config; stays null when onCreate finishes early, so every method reading it runs
     * only after setupActivity.
     */
    private RegistrationData registrationData; 
    
    private CallbackManager fbCallbackManager;
    /**
     * One row holder per field type, filled by createRegistrationItems; two config fields of the
     * same type would share the last inflated row.
     */
    private HashMap<Integer, RegistrationItemViewHolder> fields = new HashMap<>();
    
    @Inject private ParserFactory parserFactory;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until a result is set, closing counts as a cancel (the platform's default 0 is RESULT_SUCCESS).
        setResult(RESULT_CANCELED);
        setContentView(R.layout.registration_activity);
        
        // A missing or empty path, or a config that fails to parse to a non-null object, ends the
        // activity with RESULT_ERROR before any setup.
        String pathToConfig = getIntent().getStringExtra(EXTRA_PATH_TO_CONFIG);
        if (TextUtils.isEmpty(pathToConfig)) {
            setResult(RESULT_ERROR);
            finish();
        } else {
            String configContent = MirabexHttpUtils.loadStringFromFileInAssets(this, pathToConfig);
            registrationData = (RegistrationData) parserFactory.getParser(RegistrationData.class).parse(configContent);
            if (registrationData == null) {
                setResult(RESULT_ERROR);
                finish();
            } else {
                setupActivity();
            }
        }
    }
    
    private void setupActivity() {
        loadLogoImage();
        
        // An empty introduction text or URL hides its view instead of leaving it blank; the
        // privacy link opens the introduction URL.
        if (TextUtils.isEmpty(registrationData.getIntroductionText())) {
            introductionTextView.setVisibility(View.GONE);
        } else {
            introductionTextView.setText(registrationData.getIntroductionText());
        }
        if (TextUtils.isEmpty(registrationData.getIntroductionUrl())) {
            privacyTextView.setVisibility(View.GONE);
        } else {
            privacyTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrivacy(registrationData.getIntroductionUrl());
                }
            });
        }
        
        createRegistrationItems();
        
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueButtonPressed();
            }
        });
        
        // Created before the Facebook button gets its click handler, so onActivityResult always
        // has a manager to forward the login result to.
        fbCallbackManager = CallbackManager.Factory.create();
        setupFbContinueButton();
        
    }
    
    private void setupFbContinueButton() {
        boolean canReadPublicProfile = false;
        boolean canReadEmail = false;
        
        
        final StringBuilder requestedFields = new StringBuilder();
        boolean first = true;
        
        // One pass decides both the permissions and the Graph field list; for example, config
        // fields EMAIL and GENDER give permissions [public_profile, email] and fields
        // "email,gender" when each maps to that Facebook name.
        for (RegistrationField field : registrationData.getFields()) {
            if (!canReadEmail && field.getType() == RegistrationData.RegistrationField.EMAIL) {
                canReadEmail = true;
            } else if (!canReadPublicProfile && (field.getType() == 3
                    || field.getType() == 4
                    || field.getType() == RegistrationData.RegistrationField.GENDER
                    || field.getType() == RegistrationData.RegistrationField.BIRTHDAY)) {
                // types 3 and 4 are the name fields of the public profile
                canReadPublicProfile = true;
            }
            
            // Only field types with a Facebook field name are requested; the list is comma-joined
            // with no leading comma, using the first flag.
            String fbType = RegistrationData.RegistrationField.getConst(field.getType()).fbStrType;
            if (fbType != null) {
                if (first) { 
                    first = false;
                } else {
                    requestedFields.append(",");
                }
                requestedFields.append(fbType);
            }
        }
        
        //if we can't read any field, hide fb button
        if (!canReadPublicProfile && !canReadEmail) {
            LogFactory.get().i(RegistrationActivity.class, "Can't get no one field from FB, hide FB login button");
            fbContinueButton.setVisibility(View.GONE);
        } else {
            
            final ArrayList<String> permissions = new ArrayList<String>();
            
            if (canReadPublicProfile) {
                permissions.add("public_profile");
            }
            if (canReadEmail) {
                permissions.add("email");
            }
            
            LogFactory.get().i(RegistrationActivity.class, "fb - start, request permissions for : " + permissions);
            
            fbContinueButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Each tap registers the callback on the shared LoginManager and then starts
                    // the login; the result comes back through onActivityResult.
                    final LoginManager loginManager = LoginManager.getInstance();
                    loginManager.registerCallback(fbCallbackManager,
                            new FacebookCallback<LoginResult>() {
                        
                        @Override
                                public void onSuccess(LoginResult result) {
                            Bundle params = new Bundle();
                            LogFactory.get().i(RegistrationActivity.class,
                                    "fb Login success, receive fbAccess token, GraphRequest fields : " + requestedFields.toString());
                            // The Graph "me" request returns only the fields collected above.
                            params.putString("fields", requestedFields.toString());
                            GraphRequest graphRequest = GraphRequest.newMeRequest(result.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    LogFactory.get().i(RegistrationActivity.class,
                                            "fb Graph request finish. Request is : "
                                                    + response.toString() + ", json : " + object.toString());
                                    // Fills the form from the returned profile and submits it at
                                    // once.
                                    receiveDataFromFb(object);
                                }
                            });
                            graphRequest.setParameters(params);
                            graphRequest.executeAsync();
                        }
                        
                            // A cancelled login only logs and leaves the form as it is.
                            @Override public void onCancel() {
                            LogFactory.get().i(RegistrationActivity.class, "Fb Login Canceled");
                            }

                            @Override
                            public void onError(FacebookException error) {
                                LogFactory.get().e(RegistrationActivity.class, "fb Login error", error);
                                DialogUtils.showMessageBox(RegistrationActivity.this,
                                        getString(R.string.registration_not_set_title),
                                        getString(R.string.registration_fb_error_message));
                            }
                        });
                    loginManager.logInWithReadPermissions(RegistrationActivity.this, permissions);
                }
            });
        }
    }
    
    /**
     * Birthdays are parsed in US month/day/year order, for example "07/15/1990".
     */
    private final static SimpleDateFormat fbBirthDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US); 
    
    /**
     * Maps a Facebook gender string to the app's own spelling from the resource array, or to ""
     * when nothing matches, which receiveDataFromFb then skips.
     */
    private String appGenderFromFbValue(String value) {
        String result = "";
        int index = genderIndexForValue(value);
        if (index >= 0) {
            result = genders.get(index);
        }
        return result;
    }
    
    private static List<String> genders;
    private static HashMap<String, Integer> genderSearchIndex;
    /**
     * Loads the gender strings and a lower-cased lookup index into static fields; an entry such as
     * "Male" at index 0 is found by "male", "MALE" or "Male".
     */
    private static void createGendersFromResources(Context context) {
        genders = Arrays.asList(context.getResources().getStringArray(R.array.registration_gender));
        genderSearchIndex = new HashMap<>();
        for (int i = 0; i < genders.size(); i++) {
            genderSearchIndex.put(genders.get(i).toLowerCase(), i);
        }
    }
    
    private static int genderIndexForValue(String value) {
        // Throws if called before createGendersFromResources has filled the index.
        Integer result = genderSearchIndex.get(value.toLowerCase());
        if (result == null) {
            return -1;
        }
        return result;
    }
    
    /**
     * Keeps only the year, so "07/15/1990" becomes "1990"; unparsable input is logged and gives
     * null, so the field is left untouched.
     */
    private String appYearOfBirthFromFbValue(String value) {
        String result = null;
        try {
            Calendar c = new GregorianCalendar();
            c.setTime(fbBirthDateFormat.parse(value));
            result = Integer.toString(c.get(Calendar.YEAR));
        } catch (ParseException e) {
            result = null;
            LogFactory.get().e(RegistrationActivity.class, "Fb: fail to parse fb birth, value :" + value, e);
        }
        return result;
    }
    
    private void receiveDataFromFb(JSONObject json) {
        String fbType;
        
        // Walks the rows actually on screen rather than the config, converting gender and birthday
        // values into the form's own formats.
        for (Map.Entry<Integer, RegistrationItemViewHolder> entry : fields.entrySet()) {
            int appTypeFiled = entry.getKey();
            fbType = RegistrationData.RegistrationField.getConst(appTypeFiled).fbStrType;
            // Rows whose type has no Facebook name are left as the user typed them.
            if (!TextUtils.isEmpty(fbType)) {
                String value = json.optString(fbType);
                
                if (TextUtils.isEmpty(value)) {
                    value = null;
                } else {
                    if (appTypeFiled == RegistrationData.RegistrationField.GENDER) {
                        value = appGenderFromFbValue(value);
                    } else if (appTypeFiled == RegistrationData.RegistrationField.BIRTHDAY) {
                        value = appYearOfBirthFromFbValue(value);
                    }
                }
                //set value, if value is not null. null - mean we can't parse value
                if (!TextUtils.isEmpty(value)) {
                    entry.getValue().setValue(value);
                }
            }
        }
        // Submits straight away; if any required field is still empty, the user gets the usual
        // validation dialog instead of an upload.
        onContinueButtonPressed();
    }

    
    /**
     * Puts a newline only between entries: appending "A" to an empty builder gives "A", then "B"
     * gives "A\nB".
     */
    private void toBuilder(StringBuilder sb, String text) {
        if (sb.length() != 0) {
            sb.append('\n');
        }
        sb.append(text);
    }
    
    private void onContinueButtonPressed() {
        // The upload target comes from the station profile, not from the registration config.
        final String uploadUrl = dataManager.getStationProfile().getRegistrationUrl();
        
        final ArrayList<Pair<String, String>> data = new ArrayList<>();
        boolean allDataFields = true;
        StringBuilder errorsMessage = new StringBuilder();
        
        for (RegistrationField registrationField : registrationData.getFields()) {
        
            String fieldName = registrationField.getValue();
            // Reads the row by field type; a gender row's value sits in its hidden edit text, set
            // by showGenderList.
            String fieldValue = fields.get(registrationField.getType()).editText.getText().toString();
        
            // The checks run in order: empty first, then the email pattern, then the phone
            // pattern, so each field adds at most one error line and only valid fields become
            // upload pairs.
            if (TextUtils.isEmpty(fieldValue)) {
                LogFactory.get().w(RegistrationActivity.class, "Continue: field not set: "+registrationField.getValue());
                toBuilder(errorsMessage,
                        getString(RegistrationData.RegistrationField.getConst(
                                registrationField.getType()).notSetMessage));
                allDataFields = false;
            } else if (registrationField.getType() == RegistrationData.RegistrationField.EMAIL
                    && (!Patterns.EMAIL_ADDRESS.matcher(fieldValue).matches())) {
                LogFactory.get().w(RegistrationActivity.class, "Continue: incorrect email: "+registrationField.getValue());
                toBuilder(errorsMessage, getString(R.string.registration_not_correct_email));
                allDataFields = false;
            } else if (registrationField.getType() == RegistrationData.RegistrationField.PHONE
                    && (!Patterns.PHONE.matcher(fieldValue).matches())) {
                LogFactory.get().w(RegistrationActivity.class, "Continue: incorrect phone: "+registrationField.getValue());
                toBuilder(errorsMessage, getString(R.string.registration_not_correct_phone));
                allDataFields = false;
            } else {
                // Each pair is the field's configured name and the entered text, in config order.
                data.add(new Pair<String, String>(fieldName, fieldValue));
            }
            
        }
        
        // Any invalid field blocks the upload completely; nothing partial is sent.
        if (allDataFields) {

            
                mirabexHttpUtils.uploadString(uploadUrl, data, new RunnableWithParams<String>() {

                    @Override
                    public void run() {
                        LogFactory.get().i(RegistrationActivity.class, "Upload complete, result : " + getParam());
                        // The response is parsed as an upload result; only a success result ends
                        // the activity with RESULT_SUCCESS, and any other result leaves the form
                        // open with a connection error dialog.
                        String uploadResultText = getParam();
                        UploadAudioResultParser.UploadAudioResult uploadResult
                                = (UploadAudioResultParser.UploadAudioResult) parserFactory
                                        .getParser(UploadAudioResultParser.UploadAudioResult.class)
                                        .parse(uploadResultText);
                        if (uploadResult.isSuccess()) {
                            setResult(RESULT_SUCCESS);
                            finish();
                        } else {
                            DialogUtils.showMessageBox(RegistrationActivity.this,
                                    getString(R.string.connection_error));
                        }
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        // Upload failure shows its dialog through handlerWrapper rather than
                        // directly in the callback.
                        handlerWrapper.post(new Runnable() {

                            @Override
                            public void run() {
                                DialogUtils.showMessageBox(RegistrationActivity.this,
                                        getString(R.string.connection_error));
                            }
                        });
                    }
                });
        } else {
            // The closing hint goes after the collected errors, so two errors "A" and "B" give
            // "A\nB\n" followed by the registration_not_set_text string.
            errorsMessage.append("\n");
            errorsMessage.append(getString(R.string.registration_not_set_text));
            handlerWrapper.post(new Runnable() {
                
                @Override
                public void run() {
                    DialogUtils.showMessageBox(RegistrationActivity.this, getString(R.string.registration_not_set_title), errorsMessage.toString());
                }
            });
        }
    }
    
    /**
     * Clears the layout and map first so the form is rebuilt cleanly, and loads the static gender
     * list that rows and Facebook mapping depend on.
     */
    private void createRegistrationItems() {
        createGendersFromResources(this);
        itemsLayout.removeAllViews();
        fields.clear();
        LayoutInflater inflater = getLayoutInflater();
        
        for (int i = 0; i < registrationData.getFields().size(); i++) {
            RegistrationData.RegistrationField field = registrationData.getFields().get(i);
            // Each row takes the app's default font before its holder reads the views.
            View view = inflater.inflate(R.layout.registration_input_item, null);
            uiManager.setDefaultFontForView(view);
            RegistrationItemViewHolder holder = new RegistrationItemViewHolder();
            holder.initialize(view, field.getType());
            // Backgrounds make one rounded group: with three fields the rows get top, middle and
            // bottom drawables. A single field gets the middle drawable. The last row, or a single
            // one, hides its divider line and shows Done on the keyboard.
            if (i == 0) {
                if (registrationData.getFields().size() == 1) {
                    view.setBackgroundResource(R.drawable.registration_middle_drawable);
                    view.findViewById(R.id.line_view).setVisibility(View.GONE);
                    holder.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else {
                    view.setBackgroundResource(R.drawable.registration_top_drawable);
                }
            } else if ((i + 1) == registrationData.getFields().size()) {
                view.setBackgroundResource(R.drawable.registration_bottom_drawable);
                view.findViewById(R.id.line_view).setVisibility(View.GONE);
                holder.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                view.setBackgroundResource(R.drawable.registration_middle_drawable);
            }
            
            // Rows are stored by field type, which is how validation and the Facebook fill find
            // them.
            fields.put(field.getType(), holder);
            itemsLayout.addView(view);
        }
    }
    
    @Override
    protected void onSave() {
        
    }
    
    @Override
    protected void onLoad() {
        
    }
    
    @Override
    protected void onRestore() {
        
    }
    
    private void loadLogoImage() {
        // Glide loads the station's logo URL into the header image; the MD5 value fetched on the
        // next line is not used here.
        String logoLink = dataManager.getStationProfile().getLogoUrl();
        dataManager.getStationProfile().getLogoMd5();
        GlideApp.with(logoImageView)
                .load(logoLink)
                .into(logoImageView);
    }

    /**
     * Opens the privacy page inside the app's own WebContentActivity, passing the URL and a fixed
     * title as extras.
     */
    private void openPrivacy(String introductionUrl) {
        Intent intent = new Intent();
        intent.setClass(this, WebContentActivity.class);
        intent.putExtra("content_url", introductionUrl);
        intent.putExtra("content_title", getString(R.string.registration_privacy_title));
        intent.setPackage(getPackageName());
        this.startActivity(intent);
    }

    /**
     * Add white glow to image
     * 
     * @param src
     *            image {@link Bitmap}
     * @return new image {@link Bitmap}
     */
    public Bitmap highlightImage(Bitmap src) {
        // create new bitmap, which will be painted and becomes result image
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth() + 96, src.getHeight() + 96, Bitmap.Config.ARGB_8888);
        // setup canvas for painting
        Canvas canvas = new Canvas(bmOut);
        // setup default color
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        
        // create a blur paint for capturing alpha
        Paint ptBlur = new Paint();
        // Blur radius 15 spreads the shape's alpha so it can be drawn as a soft halo.
        ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        // Receives the offset at which the blurred alpha bitmap must be drawn relative to the
        // source.
        int[] offsetXY = new int[2];
        // capture alpha into a bitmap
        Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
        // create a color paint
        Paint ptAlphaColor = new Paint();
        // Painting the alpha-only bitmap with this colour turns the blurred mask into a white
        // glow.
        ptAlphaColor.setColor(Color.WHITE);
        // paint color for captured alpha region (bitmap)
        canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
        // free memory
        bmAlpha.recycle();

        // paint the image source
        canvas.drawBitmap(src, 0, 0, null);

        // return out final image
        return bmOut;
    }
    
    @Override
    public void onBackPressed() {
        // Reports a cancel explicitly before the default back handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook SDK can finish the login started from the Facebook
        // button.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Holds one form row's views and its field type; the holder is stored as the root view's tag.
     */
    private static class RegistrationItemViewHolder {
        
        public TextView hintTextView;
        public EditText editText;
        public int type;
        
        /**
         * Writes to the row's edit text; for text rows the hint watcher then hides the hint.
         */
        public void setValue(String value) {
            editText.setText(value);
        }
        
        /**
         * Icon, hint and input type come from the field type's constants; a missing icon or hint
         * clears the view and a missing input type falls back to plain text.
         */
        public void initialize(View rootView, int fieldType) {
            rootView.setTag(this);
            this.type = fieldType;
            ImageView iconView = rootView.findViewById(R.id.icon);
            hintTextView = rootView.findViewById(R.id.hint_text);
            editText = rootView.findViewById(R.id.edit_text);
            editText.setText("");
            
            Integer icon = RegistrationData.RegistrationField.getConst(fieldType).icon;
            if (icon != null) {
                iconView.setImageResource(icon);
            } else {
                iconView.setImageDrawable(null);
            }
            Integer hint = RegistrationData.RegistrationField.getConst(fieldType).hint;
            if (hint != null) {
                hintTextView.setText(hint);
            } else {
                hintTextView.setText(null);
            }
            
            Integer inputType = RegistrationData.RegistrationField.getConst(fieldType).inputMethodType;
            if (inputType != null) {
                editText.setInputType(inputType);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            
            // A gender row hides its edit text and turns the hint view into a focusable picker
            // that opens the gender dialog on focus or on tap; other rows hide their hint once
            // text is entered.
            if (fieldType == RegistrationField.GENDER) {
                hintTextView.setClickable(true);
                hintTextView.setFocusable(true);
                hintTextView.setFocusableInTouchMode(true);
                editText.setVisibility(View.GONE);
                hintTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                hintTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            showGenderList();
                        }
                    }
                });
                hintTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGenderList();
                    }
                });
            } else {
                editText.addTextChangedListener(new HideHintTextWatcher(hintTextView));
            }
        }
        
        
        /**
         * Shows a single-choice gender dialog using the static gender list built by
         * createGendersFromResources.
         */
        public void showGenderList() {
            AlertDialog.Builder builder = new AlertDialog.Builder(editText.getContext());
            builder.setTitle(R.string.registration_select_gender);
            // Saves the current hint text in the tag so Cancel can restore it.
            hintTextView.setTag(hintTextView.getText());
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    editText.getContext(), 
                    R.layout.registration_spinner_dropdown_view,
                    genders);
            builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hintTextView.setText((String) hintTextView.getTag());
                }
            });
            // Preselects the stored value if it is in the list; getPosition gives -1 when it is
            // not, which means no selection.
            int selectedIndex = -1;
            try {
                selectedIndex = adapter.getPosition(editText.getText().toString());
            } catch (Exception ignored) {
            }
            builder.setSingleChoiceItems(R.array.registration_gender, selectedIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is stored in the hidden edit text, which validation
                            // reads, and shown in the hint view; focus then moves to the next row
                            // down, if any.
                            hintTextView.setTag(hintTextView.getText());
                            editText.setText(adapter.getItem(which));
                            hintTextView.setText(adapter.getItem(which));
                            View view = hintTextView.focusSearch(View.FOCUS_DOWN);
                            if (view != null) {
                                view.requestFocusFromTouch();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }
    
    /**
     * Keeps a row's hint visible only while its edit text is empty.
     */
    private static class HideHintTextWatcher implements TextWatcher {
        
        private View hintView;

        public HideHintTextWatcher (View hintView) {
            this.hintView = hintView;
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // A null or empty text shows the hint again, so clearing a field brings the hint back.
            if (s != null && s.length() > 0) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
    }

}
