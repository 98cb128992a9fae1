/*
 * initialize must run before showDialog or processBackPressing: it looks up the fields and buttons
 * inside dialogRoot, sets the confirm label and listeners, and hides the form. showDialog fills
 * the fields from userInfo when it is present. confirm and cancel are reached only through the
 * buttons, or through processBackPressing for cancel. Both hide the form before running their
 * callback.
 */
package com.mirabex.tunekast3.views;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.UserInfo;

/**
 * The sender's details form that a screen holds in its layout (dialogRoot): shown on demand,
 * pre-filled from userInfo. Confirm checks the fields, writes them into userInfo and runs
 * onConfirm; cancel or back hides it and runs onCancel.
 */
public class UserInfoDialogController {

    private final Activity activity;
    private final ViewGroup dialogRoot;
    private final Runnable onConfirm;
    private final Runnable onCancel;
    private final String confirmLabel;
    private final UserInfo userInfo;

    /**
     * These fields are null until initialize finds them in dialogRoot.
     */
    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText phone;

    public UserInfoDialogController(Activity activity, ViewGroup dialogRoot, Runnable onConfirm, Runnable onCancel,
            String confirmLabel, UserInfo userInfo) {
        this.activity = activity;
        this.dialogRoot = dialogRoot;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.confirmLabel = confirmLabel;
        this.userInfo = userInfo;
    }

    public void initialize() {
        firstName = dialogRoot.findViewById(R.id.user_info_first_name);
        lastName = dialogRoot.findViewById(R.id.user_info_last_name);
        email = dialogRoot.findViewById(R.id.user_info_email);
        phone = dialogRoot.findViewById(R.id.user_info_phone);
        Button confirm = dialogRoot.findViewById(R.id.user_info_confirm);
        confirm.setText(confirmLabel);
        confirm.setOnClickListener(v -> confirm());
        dialogRoot.findViewById(R.id.user_info_cancel).setOnClickListener(v -> cancel());
        dialogRoot.setVisibility(View.GONE);
    }

    public void showDialog() {
        // With a null userInfo the fields keep whatever text they already hold.
        if (userInfo != null) {
            firstName.setText(userInfo.getFirstName());
            lastName.setText(userInfo.getLastName());
            email.setText(userInfo.getEmail());
            phone.setText(userInfo.getTelephone());
        }
        dialogRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the form if it is shown; true when the back press was used so.
     */
    public boolean processBackPressing() {
        // GONE and INVISIBLE both count as not shown, so the back press is left to the caller.
        if (dialogRoot.getVisibility() != View.VISIBLE) {
            return false;
        }
        cancel();
        return true;
    }

    private void confirm() {
        // The fields are checked in order and the check stops at the first failure, which gets the
        // error and the focus. An empty last name together with a bad email flags only the last
        // name.
        for (EditText field : new EditText[]{firstName, lastName, email, phone}) {
            String text = field.getText().toString().trim();
            // Text is trimmed before the check. Every field must be non-empty and the email must
            // also match Patterns.EMAIL_ADDRESS; all failures show the same message.
            if (TextUtils.isEmpty(text) || (field == email && !Patterns.EMAIL_ADDRESS.matcher(text).matches())) {
                field.setError(activity.getString(R.string.user_info_field_required));
                field.requestFocus();
                return;
            }
        }
        userInfo.setFirstName(firstName.getText().toString().trim());
        userInfo.setLastName(lastName.getText().toString().trim());
        userInfo.setEmail(email.getText().toString().trim());
        userInfo.setTelephone(phone.getText().toString().trim());
        // The details are stored trimmed, as they were checked, and then marked complete.
        userInfo.setLoadComplete(true);
        // The form is hidden before onConfirm runs, so the callback already sees it closed.
        dialogRoot.setVisibility(View.GONE);
        onConfirm.run();
    }

    private void cancel() {
        dialogRoot.setVisibility(View.GONE);
        onCancel.run();
    }
}
