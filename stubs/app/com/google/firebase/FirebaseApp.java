/*
 * Stand-in for Firebase's FirebaseApp (Google's service SDK, which needs Google's servers).
 * Initialising it does nothing more than hand out the one instance.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
