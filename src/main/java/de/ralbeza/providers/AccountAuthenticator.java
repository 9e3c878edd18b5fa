/*
 * Serves the system account framework for the app's account type. Only addAccount does work: it
 * answers with an intent for the login screen that carries the framework's response object, so the
 * login can report its outcome back through it. Every other authenticator callback throws
 * UnsupportedOperationException, so editing properties, confirming or updating credentials,
 * fetching tokens and feature queries are not offered.
 */
package de.ralbeza.providers;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.ralbeza.activities.LoginActivity;

/**
 * The app's accounts are created by the login; adding one from the system settings opens the
 * login screen. The accounts carry no tokens.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Needed to build the login intent; the base class gets the same context.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // A result bundle holding KEY_INTENT makes the framework start this activity instead of
        // expecting a finished account in the result.
        Intent intent = new Intent(context, LoginActivity.class);
        // Without the response extra the login screen would have no way to answer the framework's
        // pending add request.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
