/*
 * Signs a user in against a remote login endpoint, either with typed credentials or with ones
 * fetched from the Google Play services credentials store, and reports each outcome to a
 * LoginListener. A fetched credential without a password makes the listener ask for one; with a
 * password it goes through performLogin, which posts a form over OkHttp and parses the reply. On
 * success the app is updated, the listener notified, the email remembered and, for auto-login, the
 * credentials saved. An error reply becomes an OTP prompt, an OTP failure or a plain failure. Both
 * result launchers are registered in the constructor.
 */
package de.ralbeza;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import de.ralbeza.activities.LoginActivity;
import de.ralbeza.network.UserInfo;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartlockLogin {

	private final Activity activity;
	/**
	 * The application object: it supplies the shared HTTP client and receives onAccountLogin after
	 * each successful login.
	 */
	private final CentralStation app;
	private final LoginListener callback;

	/**
	 * Launched when saving credentials needs the user to confirm.
	 */
	private final ActivityResultLauncher<IntentSenderRequest> saveLauncher;
	/**
	 * Launched when a manual credential request needs the user to pick an account.
	 */
	private final ActivityResultLauncher<IntentSenderRequest> fetchLauncher;

	public interface AccountLoginListener {
		void onAccountLogin(@NonNull UserInfo info, @NonNull LoginMode loginMode);
	}
	public interface LoginListener extends AccountLoginListener {
		@UiThread void onPasswordRequired(@NonNull String accountEmail);
		@UiThread void onLoginFailed(@NonNull String message, @NonNull LoginMode loginMode);
		@UiThread void onOtpRequired(@NonNull OtpLoginRequest request);
		@UiThread void onOtpFailed(@NonNull OtpLoginRequest request);
	}

	/**
	 * With Play services present this switches off automatic sign-in on the credentials client;
	 * without them nothing happens.
	 */
	public static void initCredentialsClient(Context context) {
		if(GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			Credentials.getClient(context).disableAutoSignIn();
		}
	}

	private void onSilentLoginFailed() {
		callback.onLoginFailed("Silent login failed", LoginMode.Smartlock);
	}

	/**
	 * Handles the reply to requestCredentials. A failure that Play services can resolve opens the
	 * account picker through fetchLauncher, but only in manual mode. In silent mode, and for any
	 * other failure, the listener hears "Silent login failed".
	 */
	private void onCredentialsRetrieved(boolean silentMode, Task<CredentialRequestResponse> task) {
		if(task.isSuccessful()) {
			CredentialRequestResponse response = task.getResult();
			Credential credential = response.getCredential();
			if (credential.getPassword() == null) {
				// An account without a saved password: the user is asked for it.
				callback.onPasswordRequired(credential.getId());
			} else {
				// Fetched credentials log in with autoLogin false, so they are not saved back to
				// the store.
				performLogin(activity, credential.getId(), credential.getPassword(), null, false, callback, LoginMode.Smartlock);
			}
		} else if(!silentMode && task.getException() instanceof ResolvableApiException) {
			ResolvableApiException exception = (ResolvableApiException) task.getException();
			fetchLauncher.launch(new IntentSenderRequest.Builder(exception.getResolution()).build());
		} else {
			runOnMainThread(this::onSilentLoginFailed);
		}
	}

	/**
	 * Both launchers are registered here with registerForActivityResult, so the instance must be
	 * built before the activity is started. The application context is cast to CentralStation.
	 */
	public SmartlockLogin(@NonNull AppCompatActivity activity, @NonNull LoginListener callback) {
		this.activity = activity;
		this.callback = callback;
		this.app = (CentralStation) activity.getApplicationContext();
		// A declined or failed save is only logged, because the login itself has already
		// succeeded.
		this.saveLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
			if(result.getResultCode() == Activity.RESULT_OK) {
				// Credential saved
			} else {
				Log.e("Smartlock", "Failed to save credentials");
			}
		});
		// Receives the account the user picked in the chooser opened by onCredentialsRetrieved.
		this.fetchLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), (result) -> this.handleFetchResult(callback, activity, result));
	}

	/**
	 * usingAutoLogin marks the Smartlock modes; PendingOtpLogin uses it to choose the matching OTP
	 * mode and stores it as the 2 bit of its parcel flags.
	 */
	public enum LoginMode {
		Credentials(false),
		CredentialsWithOtp(false),
		Smartlock(true),
		SmartlockWithOtp(true);

		public final boolean usingAutoLogin;
		LoginMode(boolean usingAutoLogin) {
			this.usingAutoLogin = usingAutoLogin;
		}
	}

	/**
	 * Branches like onCredentialsRetrieved, but for a picked credential; a cancel or any other
	 * non-OK result is reported as a Smartlock login failure.
	 */
	private void handleFetchResult(LoginListener loginCallback, AppCompatActivity activity, ActivityResult result) {
		if (result.getResultCode() == Activity.RESULT_OK) {
			// getData is used without a check, so a RESULT_OK result must carry the Credential
			// extra.
			Credential cred = result.getData().getParcelableExtra(Credential.EXTRA_KEY);
			String email = cred.getId();
			// The suffix turns "with" into "without" in the log line when no password was saved.
			String suffix = cred.getPassword() == null ? "out" : "";
			Log.d("Smartlock", "Got " + email + " with" + suffix + " password");

			if (cred.getPassword() == null) {
				// Account selected, but no password was saved -> we need to ask the user for his password
				loginCallback.onPasswordRequired(email);
			} else {
				performLogin(activity, email, cred.getPassword(), null, false, loginCallback, LoginMode.Smartlock);
			}
		} else {
			Log.e("Smartlock", "Failed to fetch credentials");
			runOnMainThread(() -> loginCallback.onLoginFailed("Failed to fetch credentials", LoginMode.Smartlock));
		}
	}

	/**
	 * A login waiting for a one-time password. It can be written to and read back from a Parcel,
	 * and its login call retries with the stored email and password plus the code.
	 */
	public interface OtpLoginRequest extends Parcelable {
		String getPassword();
		String getEmail();
		String getUserNaturalName();
		void login(@NonNull LoginActivity loginActivity, @NonNull LoginListener listener, @NonNull String otp);
	}

	/**
	 * Captures one attempt so it can be replayed with an OTP. userNaturalName is filled in from
	 * the error reply after construction, which is why it alone is not final.
	 */
	private static class PendingOtpLogin implements OtpLoginRequest {

		public static final Creator<PendingOtpLogin> CREATOR = new Creator<PendingOtpLogin>() {
			@Override
			public PendingOtpLogin createFromParcel(Parcel in) {
				return new PendingOtpLogin(in);
			}

			@Override
			public PendingOtpLogin[] newArray(int size) {
				return new PendingOtpLogin[size];
			}
		};

		private PendingOtpLogin(String email, String password, boolean autoLogin, LoginMode loginMode) {
			this.email = email;
			this.password = password;
			this.autoLogin = autoLogin;
			// Any mode maps to its OTP form through usingAutoLogin: Smartlock and SmartlockWithOtp
			// become SmartlockWithOtp, while Credentials and CredentialsWithOtp become
			// CredentialsWithOtp.
			this.mode = loginMode.usingAutoLogin ? LoginMode.SmartlockWithOtp : LoginMode.CredentialsWithOtp;
		}

		/**
		 * Reads must follow writeToParcel's order: email, password, user name, then the flags byte.
		 */
		private PendingOtpLogin(Parcel in) {
			email = in.readString();
			password = in.readString();
			userNaturalName = in.readString();
			int bits = in.readByte();
			// The 1 bit holds autoLogin and the 2 bit the Smartlock mode; a byte of 3 restores
			// autoLogin true with SmartlockWithOtp, and 2 gives false with SmartlockWithOtp.
			autoLogin = (bits & 1) != 0;
			mode = (bits & 2) != 0 ? LoginMode.SmartlockWithOtp : LoginMode.CredentialsWithOtp;
		}

		private final String email;
		private final String password;
		private final boolean autoLogin;
		private final LoginMode mode;
		private String userNaturalName;

		public void setUserNaturalName(String userNaturalName) {
			this.userNaturalName = userNaturalName;
		}

		@Override
		public String getPassword() {
			return password;
		}

		@Override
		public String getEmail() {
			return email;
		}

		@Override
		public String getUserNaturalName() {
			return userNaturalName;
		}

		@Override
		public void login(@NonNull LoginActivity loginActivity, @NonNull LoginListener listener, @NonNull String otp) {
			// Retries through loginActivity.loginApi. Because mode is already an OTP mode, a
			// second OTP prompt keeps the same mode.
			loginActivity.loginApi.performLogin(loginActivity, email, password, otp, autoLogin, listener, mode);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(email);
			dest.writeString(password);
			dest.writeString(userNaturalName);
			// For example, autoLogin true in SmartlockWithOtp writes 1 + 2 = 3, which the Parcel
			// constructor decodes bit by bit.
			int bits = (autoLogin ? 1 : 0);
			bits += mode.usingAutoLogin ? 2 : 0;
			dest.writeByte((byte) bits);
		}
	}

	/**
	 * Sends email, password and the optional otp as a form, then handles the reply in OkHttp's
	 * callback and moves listener calls to the main thread. The PendingOtpLogin is built first so
	 * an OTP error reply can hand it to the listener.
	 */
	private void performLogin(
		@NonNull Activity activity,
		@NonNull String email,
		@NonNull String password,
		@Nullable String otp,
		boolean autoLogin,
		@NonNull LoginListener loginCallback,
		@NonNull LoginMode loginMode
	) {
		FormBody.Builder formBuilder = new FormBody.Builder()
			.add("email", email)
			.add("password", password);
		if (otp != null) {
			formBuilder.add("otp", otp);
		}

		final PendingOtpLogin otpRequest = new PendingOtpLogin(email, password, autoLogin, loginMode);

		// FirebasePerfOkHttpClient.enqueue wraps the asynchronous call so Firebase Performance
		// records it; this method returns before any reply arrives.
		FirebasePerfOkHttpClient.enqueue(app.getHttpClient().newCall(new Request.Builder()
						.post(formBuilder.build())
						.addHeader("Accept-Language", Locale.getDefault().toString())
						.url(String.format("https://%s.salesbackend.example", "api") + "/login/create_app_session")
						.build())
			, new Callback() {

			private void completeLogin(UserInfo info, LoginMode loginMode) {
				app.onAccountLogin(info, loginMode);
			}

			private void handleResolvableFailure(Task<Void> task) {
				if (!task.isSuccessful()) {
					Exception exception = task.getException();
					if (exception instanceof ResolvableApiException) {
						// The save attempt failed, we can try to resolve it with user interaction
						ResolvableApiException rae = (ResolvableApiException) exception;
						saveLauncher.launch(new IntentSenderRequest.Builder(rae.getResolution()).build());
					}
				}
			}

			private void handleOtpResponse(String errorMessage, LoginListener loginCallback, PendingOtpLogin otpRequest, String email, String password, Activity activity, LoginMode loginMode) {
				// Only these two exact messages count as OTP states. Any other message deletes the
				// matching credential from the store before the failure is reported.
				if (errorMessage.equals("one-time-password required")) {
					loginCallback.onOtpRequired(otpRequest);
				} else if (errorMessage.equals("one-time-password invalid")) {
					loginCallback.onOtpFailed(otpRequest);
				} else {
					Credential delete = new Credential.Builder(email).setPassword(password).build();
					Credentials.getClient(activity).delete(delete);
					runOnMainThread(() -> loginCallback.onLoginFailed(errorMessage, loginMode));
				}
			}

			@Override
			public void onFailure(@Nullable Call call, @Nullable IOException exception) {
				// Reached when no HTTP reply arrives at all; the IOException message becomes the
				// failure text.
				runOnMainThread(() -> loginCallback.onLoginFailed(exception.getMessage(), loginMode));
			}

			@Override
			public void onResponse(@Nullable Call call, @Nullable Response response) throws IOException {
				if (response == null) {
					runOnMainThread(() -> loginCallback.onLoginFailed("Unknown error", loginMode));
				} else if (response.isSuccessful()) {
					// A successful (2xx) body is parsed as UserInfo JSON.
					UserInfo info = (new Gson()).fromJson(response.body().string(), UserInfo.class);
					// The app is updated before the listener is told; off the main thread both are
					// posted, and the Handler runs them in that order.
					runOnMainThread(() -> this.completeLogin(info, loginMode));
					try {
						runOnMainThread(() -> loginCallback.onAccountLogin(info, loginMode));
					} catch (Exception e) {
						runOnMainThread(() -> loginCallback.onLoginFailed(e.getMessage(), loginMode));
					}

					// The email is stored in shared preferences after every successful login,
					// whether or not the credentials are saved.
					CentralStation.session.prefs.edit().putString("userMail", email).apply();

					// Credentials are saved only for auto-login attempts with Play services
					// present; if saving needs user confirmation, handleResolvableFailure opens
					// saveLauncher.
					if (autoLogin && GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {

						Credential credential = new Credential.Builder(email).setPassword(password).build();

						Credentials.getClient(activity).save(credential).addOnCompleteListener((task) -> {
							this.handleResolvableFailure(task);
						});

					}
				} else {
					// A non-2xx body should be JSON with error_message. If it is not JSON or lacks
					// that key, getString throws and the raw body is reported as the failure.
					String errorMessage = response.body().string();
					try {
						JSONObject errorObj = new JSONObject(errorMessage);
						String message = errorObj.getString("error_message");
						// optString gives an empty string when the name is absent; it is set
						// before the request reaches the listener.
						otpRequest.setUserNaturalName(errorObj.optString("user_natural_name"));
						runOnMainThread(() -> this.handleOtpResponse(message, loginCallback, otpRequest, email, password, activity, loginMode));
					} catch (JSONException e) {
						runOnMainThread(() -> loginCallback.onLoginFailed(errorMessage, loginMode));
					}
				}
			}
		});
	}

	/**
	 * Entry point for typed credentials; autoLogin decides whether a successful login is saved to
	 * the credential store.
	 */
	public void login(@NonNull AppCompatActivity activity, @NonNull String email, @NonNull String password, boolean autoLogin, @NonNull LoginListener callback) {
		performLogin(activity, email, password, null, autoLogin, callback, LoginMode.Credentials);
	}

	/**
	 * Without Play services this returns quietly and no listener method is called.
	 */
	private void requestCredentials(boolean silentMode) {
		if(GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
			CredentialRequest request = new CredentialRequest.Builder().setAccountTypes("https://accounts.google.com").setPasswordLoginSupported(true).build();
			// The silentMode flag travels with the task so onCredentialsRetrieved can decide
			// whether a picker may be shown.
			Credentials.getClient(activity).request(request).addOnCompleteListener(task -> this.onCredentialsRetrieved(silentMode, task));
		}
	}

	public void requestManualCredentials() {
		// Manual mode may open the account picker when the store needs the user to choose.
		requestCredentials(false);
	}

	public void requestAutoCredentials() {
		// Silent mode never shows a picker; any failure becomes "Silent login failed".
		requestCredentials(true);
	}

	/**
	 * Run the Runnable on the UI thread, if not already on it.
	 * @param runnable the code to run
	 */
	private void runOnMainThread(Runnable runnable) {
		// A caller already on the main thread runs the runnable at once, keeping its order with
		// the code around the call; any other thread posts it to run later, in the order posted.
		if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runnable.run();
		} else {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(runnable);
		}
	}
}
