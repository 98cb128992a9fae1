/*
 * Imitates the Amplify Cognito auth plugin. Every call not handled below throws
 * UnsupportedOperationException at once, whereas the library's plugin reports results and failures
 * through the callbacks it is given.
 */
package com.amplifyframework.auth.cognito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amplifyframework.auth.*;
import com.amplifyframework.auth.options.*;
import com.amplifyframework.auth.result.*;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Amplify's sign-in plugin (its service can't be had here): nobody is ever signed
 * in. Sign-in is refused, the session is a signed-out one, and nothing else is available.
 */
public class AWSCognitoAuthPlugin extends AuthPlugin<Void> {

    @Override
    public String getPluginKey() {
        return "awsCognitoAuthPlugin";
    }

    /**
     * Both arguments are ignored, whereas the library's plugin sets itself up from this
     * configuration.
     */
    @Override
    public void configure(JSONObject pluginConfiguration, Context context) {
    }

    /**
     * Returns null, whereas the library's plugin hands back its underlying client.
     */
    @Override
    public Void getEscapeHatch() {
        return null;
    }

    /**
     * Returns a fixed text instead of the library's version.
     */
    @Override
    public String getVersion() {
        return "stand-in";
    }

    /**
     * Calls onError at once on the caller's thread, and onSuccess is never called; the library's
     * plugin contacts the sign-in service.
     */
    @Override
    public void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        onError.accept(new AuthException("Signing in is not available here", "Use a guest session", null));
    }

    /**
     * Calls onSuccess at once on the caller's thread with a session whose signed-in flag is false,
     * without any check; onError is never called.
     */
    @Override
    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        onSuccess.accept(new AuthSession(false));
    }

    @Override
    public void signUp(String a0, String a1, AuthSignUpOptions a2, Consumer<AuthSignUpResult> a3, Consumer<AuthException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void confirmSignUp(String a0, String a1, AuthConfirmSignUpOptions a2, Consumer<AuthSignUpResult> a3, Consumer<AuthException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void confirmSignUp(String a0, String a1, Consumer<AuthSignUpResult> a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resendSignUpCode(String a0, AuthResendSignUpCodeOptions a1, Consumer<AuthCodeDeliveryDetails> a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resendSignUpCode(String a0, Consumer<AuthCodeDeliveryDetails> a1, Consumer<AuthException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void signIn(String a0, String a1, AuthSignInOptions a2, Consumer<AuthSignInResult> a3, Consumer<AuthException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void confirmSignIn(String a0, AuthConfirmSignInOptions a1, Consumer<AuthSignInResult> a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void confirmSignIn(String a0, Consumer<AuthSignInResult> a1, Consumer<AuthException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void signInWithSocialWebUI(AuthProvider a0, Activity a1, Consumer<AuthSignInResult> a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void signInWithSocialWebUI(AuthProvider a0, Activity a1, AuthWebUISignInOptions a2, Consumer<AuthSignInResult> a3, Consumer<AuthException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void signInWithWebUI(Activity a0, Consumer<AuthSignInResult> a1, Consumer<AuthException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void signInWithWebUI(Activity a0, AuthWebUISignInOptions a1, Consumer<AuthSignInResult> a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void handleWebUISignInResponse(Intent a0) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fetchAuthSession(AuthFetchSessionOptions a0, Consumer<AuthSession> a1, Consumer<AuthException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void rememberDevice(Action a0, Consumer<AuthException> a1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void forgetDevice(Action a0, Consumer<AuthException> a1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void forgetDevice(AuthDevice a0, Action a1, Consumer<AuthException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fetchDevices(Consumer<List<AuthDevice>> a0, Consumer<AuthException> a1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetPassword(String a0, AuthResetPasswordOptions a1, Consumer<AuthResetPasswordResult> a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetPassword(String a0, Consumer<AuthResetPasswordResult> a1, Consumer<AuthException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void confirmResetPassword(String a0, String a1, String a2, AuthConfirmResetPasswordOptions a3, Action a4, Consumer<AuthException> a5) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void confirmResetPassword(String a0, String a1, String a2, Action a3, Consumer<AuthException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updatePassword(String a0, String a1, Action a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fetchUserAttributes(Consumer<List<AuthUserAttribute>> a0, Consumer<AuthException> a1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateUserAttribute(AuthUserAttribute a0, AuthUpdateUserAttributeOptions a1, Consumer<AuthUpdateAttributeResult> a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateUserAttribute(AuthUserAttribute a0, Consumer<AuthUpdateAttributeResult> a1, Consumer<AuthException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateUserAttributes(List<AuthUserAttribute> a0, AuthUpdateUserAttributesOptions a1, Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>> a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateUserAttributes(List<AuthUserAttribute> a0, Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>> a1, Consumer<AuthException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resendUserAttributeConfirmationCode(AuthUserAttributeKey a0, AuthResendUserAttributeConfirmationCodeOptions a1, Consumer<AuthCodeDeliveryDetails> a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resendUserAttributeConfirmationCode(AuthUserAttributeKey a0, Consumer<AuthCodeDeliveryDetails> a1, Consumer<AuthException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void confirmUserAttribute(AuthUserAttributeKey a0, String a1, Action a2, Consumer<AuthException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getCurrentUser(Consumer<AuthUser> a0, Consumer<AuthException> a1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void signOut(Consumer<AuthSignOutResult> a0) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void signOut(AuthSignOutOptions a0, Consumer<AuthSignOutResult> a1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteUser(Action a0, Consumer<AuthException> a1) {
        throw new UnsupportedOperationException();
    }
}
