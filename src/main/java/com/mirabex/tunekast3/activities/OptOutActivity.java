/*
 * Shows an opt-out page in a WebView, loaded from the "content_url" intent extra, and stores the
 * user's opt-out as two integer preferences. The WebView client sends each link to handleUri,
 * which turns mailto links into an email chooser and lets all other links load in the view.
 * Accepting writes both flags and shows a confirmation dialog. On OK, the dialog can start a
 * second instance of this same activity on "external_url" with the external-policy flag set; that
 * instance hides the buttons and writes the flags as soon as it is created. Cancel and the header
 * back button only finish the activity.
 */
package com.mirabex.tunekast3.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

public class OptOutActivity extends BaseActivity {

    /**
     * Injected, and used only in onCreate to size the header bar from a dimension resource.
     */
    @Inject
    public UiCalculations uiCalculations;

    WebView optOutContent;
    Button acceptButton;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.opt_out_activity);

        // The header may be missing from the layout, so the height setup is skipped instead of
        // failing; the back button lookup below has no such check.
        final RelativeLayout topBar = this.findViewById(R.id.header_layout);
        if(topBar != null)
            uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height, topBar);

        final View backButton = findViewById(R.id.header_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs after setContentView, so the findViewById calls inside it resolve against
        // opt_out_activity.
        setupViews();
    }

    private void setupViews() {
        optOutContent = this.findViewById(R.id.opt_out_content);
        acceptButton = this.findViewById(R.id.opt_out_accept_button);
        cancelButton = this.findViewById(R.id.opt_out_cancel_button);

        // Both overloads are overridden because older platform versions call the String form and
        // newer ones call the request form. Both defer to handleUri, and a true result stops the
        // WebView from loading that URL.
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                return handleUri(Uri.parse(urlString));
            }
        };

        optOutContent.getSettings().setJavaScriptEnabled(true);
        optOutContent.getSettings().setDomStorageEnabled(true);
        optOutContent.setWebViewClient(client);

        // Defaults to false when the extra is absent, so a plain launch keeps the accept and
        // cancel buttons visible.
        boolean usingExternalSystem = getIntent().getBooleanExtra("using_external_policy_system", false);

        RelativeLayout optOutLayout = this.findViewById(R.id.opt_out_button_layout);
        // In external mode there are no buttons to press, so both flags are set to 1 as soon as
        // the activity is created.
        if (usingExternalSystem) {
            optOutLayout.setVisibility(View.GONE);
            preferences.edit().putInt("tk_opt_out", 1).apply();
            preferences.edit().putInt("opt_out", 1).apply();
        }

        String contentUrl = getIntent().getStringExtra("content_url");
        optOutContent.getSettings().setJavaScriptEnabled(true);

        optOutContent.loadUrl(contentUrl);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both keys are written before the dialog appears, so the opt-out stays stored
                // even if the dialog is dismissed without pressing OK.
                preferences.edit().putInt("tk_opt_out", 1).apply();
                preferences.edit().putInt("opt_out", 1).apply();

                String externalName = getIntent().getStringExtra("external_name");

                String confirmationText = getString(R.string.opt_out_confirmation_text);

                // For example, with external_name "X" the message becomes the base text, then the
                // both-text, then " X". A null or empty name leaves only the base text.
                if (externalName != null && !externalName.isEmpty()) {
                    confirmationText += getString(R.string.opt_out_confirmation_internal_external_both_text) + " " + externalName;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(OptOutActivity.this);
                builder.setTitle(R.string.opt_out_title);
                builder.setMessage(confirmationText);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String externalUrl = getIntent().getStringExtra("external_url");

                        // A new instance is opened only when the launching intent carried a
                        // non-empty external_url. That instance receives no external_url of its
                        // own, so the chain stops there.
                        if (externalUrl != null && !externalUrl.isEmpty()) {
                            Intent intent = new Intent();
                            intent.setClass(OptOutActivity.this, OptOutActivity.class);
                            intent.setPackage(OptOutActivity.this.getPackageName());
                            intent.putExtra("content_url", externalUrl);
                            intent.putExtra("using_external_policy_system", true);

                            MirabexAppUtils.openActivity(OptOutActivity.this, OptOutActivity.class, intent);
                        }

                        // Runs whether or not the external page was opened, so this instance
                        // always closes after OK.
                        finish();
                    }
                });
                builder.create().show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptOutActivity.this.finish();
            }
        });
    }

    private boolean handleUri(Uri uri) {

        // Only mailto links are handled here. Returning false for anything else lets the WebView
        // load it itself.
        if (uri.toString().startsWith("mailto:")) {
            // The address alone, without a query part such as "?subject=".
            String emailAddress = MailTo.parse(uri.toString()).getTo();
            LogFactory.get().i("Going to send an email to " + emailAddress);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // set the type to 'email'
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.opt_out_email_subject));

            // The email body comes from a resource template formatted with one argument.
            String message = String.format(getString(R.string.opt_out_email_message_template), "(placeholder)");

            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.email_send_title)));
            }
            catch (ActivityNotFoundException ex) {
                DialogUtils.showMessageBox(OptOutActivity.this, getString(R.string.logs_ui_no_email_clients));
            }

            return true;
        }
        return false;
    }

    /**
     * Only delegates to the superclass; the shown code starts nothing for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The load, save and restore hooks have empty bodies, so this activity keeps no state through
     * them.
     */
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
