/*
 * Stand-in for Firebase Installations' token result (Google's service SDK, which needs Google's
 * servers). Only named as a type by the app.
 */
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
}
