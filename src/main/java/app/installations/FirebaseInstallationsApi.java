package app.installations;

import androidx.annotation.NonNull;

import app.tasks.Task;

import com.google.firebase.installations.InstallationTokenResult;

/**
 * Both calls return this package's Task, so Tasks.await can block on them.
 */
public interface FirebaseInstallationsApi {

  /** Retrieves the client's Firebase installation ID. */
  @NonNull
  Task<String> getId();

  /** Retrieves an installation token. */
  @NonNull
  Task<InstallationTokenResult> getToken(boolean forceRefresh);
}
