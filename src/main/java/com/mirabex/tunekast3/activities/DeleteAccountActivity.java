/*
 * Account deletion screen: a header with a back button, three HTML-formatted message texts and a
 * password field. The button sends the password and the DELETE_TOKEN extra as a delete request on
 * a new thread. The response callback parses data.status and finishes the screen on "ok"; any
 * other status, or a response that cannot be parsed, shows an error dialog. A connection failure
 * shows a connection-error dialog.
 */
package com.mirabex.tunekast3.activities;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.utils.RunnableWithParams;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class DeleteAccountActivity extends BaseActivity {

    public static final String DELETE_TOKEN = "delete_token";

    @InjectView(R.id.header_back_button) private ImageView backButton;
    @InjectView(R.id.header_title_textview) private TextView headerTextView;
    @InjectView(R.id.delete_message_head) private TextView messageHead;
    @InjectView(R.id.delete_message_body) private TextView messageBody;
    @InjectView(R.id.delete_message_tail) private TextView messageTail;
    @InjectView(R.id.delete_password) private EditText passwordEt;
    @InjectView(R.id.delete_button) private Button button;

    @Inject protected UiCalculations uiCalculations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        RelativeLayout header = findViewById(R.id.header_layout);
        // The header height is set only when the layout contains a header_layout.
        if(header != null) {
            uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height, header);
        }

        headerTextView.setText("Delete Account");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setFormattedStringToTextView(R.string.deleta_account_head, messageHead);
        setFormattedStringToTextView(R.string.deleta_account_text, messageBody);
        setFormattedStringToTextView(R.string.deleta_account_tail, messageTail);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pass = passwordEt.getText().toString();
                // getStringExtra gives null when the extra is missing, and that null is passed on
                // as the token.
                final String token = getIntent().getStringExtra(DELETE_TOKEN);

                // With an empty password nothing is sent and no message is shown.
                if(StringUtils.isNotEmpty(pass)) {
                    Runnable deleteTask = new Runnable() {
                        @Override
                        public void run() {
                            MirabexHttpUtils http = new MirabexHttpUtils(DeleteAccountActivity.this);
                            // The request and its callbacks run on this worker thread; each dialog
                            // is shown on the UI thread.
                            RunnableWithParams responseCallback = new RunnableWithParams<String>() {
                                @Override
                                public void run() {
                                    String resp = getParam();
                                    // An empty response is ignored without a dialog.
                                    if(StringUtils.isNotEmpty(resp)) {
                                        try {
                                            JSONObject json = new JSONObject(resp);
                                            // getJSONObject and getString throw when a key is
                                            // missing, which leads to the catch below. Example:
                                            // {"data":{"status":"ok"}} finishes the screen,
                                            // {"data":{"status":"fail"}} shows the error dialog,
                                            // and {"error":1} throws and also shows it.
                                            JSONObject data = json.getJSONObject("data");
                                            String status = data.getString("status");
                                            if(status.equals("ok")) {
                                                finish();
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(DeleteAccountActivity.this);
                                                builder.setMessage(getString(R.string.delete_account_error));
                                                builder.setPositiveButton(R.string.ok_button, null);
                                                // The builder is prepared on the worker thread, and
                                                // only show runs on the UI thread.
                                                runOnUiThread(builder::show);
                                            }
                                        } catch (Exception e) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(DeleteAccountActivity.this);
                                            builder.setMessage(getString(R.string.delete_account_error));
                                            builder.setPositiveButton(R.string.ok_button, null);
                                            runOnUiThread(builder::show);

                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };

                            Runnable connectionErrorCallback = new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DeleteAccountActivity.this);
                                    builder.setMessage(getString(R.string.connection_error));
                                    builder.setPositiveButton(R.string.ok_button, null);
                                    runOnUiThread(builder::show);
                                }
                            };

                            String url = "https://www.radio-host.example/appconnect/api/v1/delete_account";
                            // The callbacks receive the response body, or a call to the
                            // connection-error runnable.
                            http.sendDeleteRequest(url, pass, token, responseCallback, connectionErrorCallback);
                        }
                    };
                    new Thread(deleteTask).start();
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setFormattedStringToTextView(int id, TextView textView) {
        // The string is treated as HTML; on Android N and later the compact mode is used, and the
        // older single-argument form is used before that.
        String text = getResources().getString(id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(text));
        }
    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected void onSave() {

    }

    @Override
    protected void onRestore() {

    }
}
