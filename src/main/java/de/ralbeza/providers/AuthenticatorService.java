/*
 * Exposes an AccountAuthenticator to the system. It is created in onCreate, which Android runs
 * before onBind returns its binder.
 */
package de.ralbeza.providers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }

}
