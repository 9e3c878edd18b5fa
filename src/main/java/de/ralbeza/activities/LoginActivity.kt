/*
 * Drives the email/password sign-in screen. The form is checked locally and then passed to
 * SmartlockLogin, whose LoginListener callbacks (implemented here) swap the progress spinner back
 * for the form and then finish with RESULT_OK, show an error, or open SecondFactorDialog for a
 * one-time code. The dialog sends the code through the OtpLoginRequest it was created with and
 * lists installed apps that open otpauth links. On success it posts a "2fa" fragment result, which
 * the activity answers by starting OverviewActivity. Two text watchers clear field errors as the
 * user types, and they share one static field so that each switch between fields is logged once to
 * Crashlytics.
 */
package de.ralbeza.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.getSystemService
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.ralbeza.CentralStation
import de.ralbeza.R
import de.ralbeza.ShortcutHelper
import de.ralbeza.SmartlockLogin
import de.ralbeza.network.UserInfo

/**
 * A login screen that offers login via email/password.
 */
class LoginActivity : ThemedActivity(), SmartlockLogin.LoginListener {
    /**
     * Created in onCreate and used by every login attempt, so it must not be used before onCreate
     * runs.
     */
    lateinit var loginApi: SmartlockLogin

    // UI references.
    private lateinit var emailView: TextInputEditText
    /**
     * These views are all assigned by findViewById in onCreate, and the callbacks below assume the
     * layout provides each id.
     */
    private lateinit var emailDecorator: TextInputLayout
    private lateinit var passwordView: TextInputEditText
    private lateinit var passwordDecorator: TextInputLayout
    private lateinit var loginFormView: View
    private lateinit var progressView: View

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private fun attemptLogin() {
        // Reset errors.
        emailDecorator.error = null
        passwordDecorator.error = null

        // Store values at the time of the login attempt.
        val emailStr = emailView.text.toString()
        val passwordStr = passwordView.text.toString()

        // cancel blocks the network call. focusView holds the last check that failed, and the
        // email is checked after the password, so the email field gets focus when both fields
        // fail.
        var cancel = false
        var focusView: View? = null

        // Check for a valid password.
        if (!isPasswordValid(passwordStr)) {
            // Empty input gets the "required" error and any other too-short input gets the
            // "invalid" error, for example "" versus "abc".
            passwordDecorator.error = if (TextUtils.isEmpty(passwordStr)) {
                getString(R.string.error_field_required)
            } else
                getString(R.string.error_invalid_password)
            focusView = passwordView
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailStr)) {
            emailDecorator.error = getString(R.string.error_field_required)
            focusView = emailView
            cancel = true
        } else if (!isEmailValid(emailStr)) {
            emailDecorator.error = getString(R.string.error_invalid_email)
            focusView = emailView
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress spinner and perform the user login attempt.
            showProgress(true)
            // The form is hidden before this call, and every listener callback of this activity
            // calls showProgress(false) to bring it back.
            loginApi.login(this, emailStr, passwordStr, true, this)
        }
    }

    private fun isEmailValid(email: String): Boolean {
        // Only checks for an @ anywhere in the string, so "a@" passes and "user.example" fails.
        return email.contains("@")
    }

    private fun isPasswordValid(password: String): Boolean {
        // The password must be longer than four characters: "abcd" (4) is rejected and "abcde" (5)
        // is accepted.
        return password.length > 4
    }

    private fun openRegistration() {
        startActivity(
            Intent(this, RegisterActivity::class.java)
        )
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private fun showProgress(show: Boolean) {
        // Each view's visibility is set at once and set again when its fade ends. Its alpha fades
        // over the platform's short animation time, so both views land in the same final state.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        loginFormView.visibility = if (show) View.GONE else View.VISIBLE
        loginFormView.animate()
                .setDuration(shortAnimTime)
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        loginFormView.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })

        progressView.visibility = if (show) View.VISIBLE else View.GONE
        progressView.animate()
                .setDuration(shortAnimTime)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        progressView.visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
    }

    override fun onAccountLogin(account: UserInfo, loginMethod: SmartlockLogin.LoginMode) {
        showProgress(false)
        // Sync is permitted only when the login mode that succeeded reports usingAutoLogin.
        CentralStation.session.syncController.setPermitted(loginMethod.usingAutoLogin)

        ShortcutHelper.createShortcuts(this)

        // Reports success to the activity that started this one for a result, then closes the
        // screen.
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        loginApi = SmartlockLogin(this, this)

        // Set up the login form.
        emailView = findViewById(R.id.email)
        emailDecorator = findViewById(R.id.emailDecorator)
        // Clears the email error on every keystroke and logs when the user switches fields.
        emailView.addTextChangedListener(ErrorClearingWatcher(emailDecorator))

        passwordView = findViewById(R.id.password)
        // Any editor action on the password field submits the form, and returning true marks the
        // action as handled.
        passwordView.setOnEditorActionListener { _, _, _ ->
            attemptLogin()
            true
        }
        passwordDecorator = findViewById(R.id.passwordDecorator)
        // PasswordWatcher also restores the show/hide toggle that the OTP branch below turns off.
        passwordView.addTextChangedListener(PasswordWatcher(passwordDecorator))

        val emailSignInButton = findViewById<Button>(R.id.email_sign_in_button)
        emailSignInButton.setOnClickListener { attemptLogin() }

        loginFormView = findViewById(R.id.login_form)
        progressView = findViewById(R.id.login_progress)

        findViewById<Button>(R.id.email_register_button).setOnClickListener {
            openRegistration()
        }

        val view = findViewById<View>(R.id.session_expired)
        view.visibility = if (CentralStation.session.isSessionExpired()) View.VISIBLE else View.GONE
        // This extra is present only when this screen was started with a pending second-factor
        // request.
        val otpRequest = intent.getParcelableExtra<SmartlockLogin.OtpLoginRequest>(LoginActivity.OTP_REQUIRED)
        // SecondFactorDialog posts this result to its parent fragment manager, which here is this
        // activity's manager. Registering the listener before the dialog is shown makes sure a
        // success is received and leads to OverviewActivity.
        supportFragmentManager.setFragmentResultListener("2fa", this) { _, _ ->
            startActivity(Intent(this, OverviewActivity::class.java))
        }
        if (otpRequest == null) {
            loginApi.requestManualCredentials()
        } else {
            emailView.setText(otpRequest.email)
            passwordView.setText(otpRequest.password)
            // This line must come after setText. The password watcher attached above turns the
            // toggle back on whenever the text changes, so only this later line leaves the
            // prefilled password without the toggle.
            passwordDecorator.endIconMode = TextInputLayout.END_ICON_NONE
            val dialog = SecondFactorDialog.newInstance(otpRequest)
            dialog.show(supportFragmentManager, "2fa")
        }
    }

    override fun onLoginFailed(message: String, loginMethod: SmartlockLogin.LoginMode) {
        showProgress(false)
        // Every failure is logged. The two matched messages leave the form without an error, and
        // any other message is shown under the password field.
        FirebaseCrashlytics.getInstance().log(message)
        when {
            message == "Failed to fetch credentials" -> {
            }
            message == "Silent login failed" -> {
            }
            else -> {
                passwordDecorator.error = message
            }
        }
    }

    override fun onOtpFailed(request: SmartlockLogin.OtpLoginRequest) {
        showProgress(false)
        passwordDecorator.error = "2FA failed, you should never see this"
    }

    override fun onOtpRequired(request: SmartlockLogin.OtpLoginRequest) {
        showProgress(false)
        // Opens the same dialog, with the same "2fa" tag, that onCreate opens for a request passed
        // in by intent.
        val dialog = SecondFactorDialog.newInstance(request)
        dialog.show(supportFragmentManager, "2fa")
    }

    class SecondFactorDialog : DialogFragment(), SmartlockLogin.LoginListener {
        companion object {
            /**
             * The request is stored in the fragment arguments under "callback" so it is restored
             * along with the fragment. login reads it back from there.
             */
            fun newInstance(request: SmartlockLogin.OtpLoginRequest?) = SecondFactorDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("callback", request)
                }
            }
        }

        /**
         * Converts dp to whole pixels by truncating, so 48 at density 2.0 gives 96. It needs an
         * attached context.
         */
        val Number.dpInPx: Int get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), requireContext().resources.displayMetrics).toInt()

        /**
         * Stays true until the setup block posted in onCreateDialog runs, and onResume skips the
         * clipboard check while it is true.
         */
        private var firstStart = true


        override fun onAccountLogin(account: UserInfo, loginMethod: SmartlockLogin.LoginMode) {
            dismiss()
            // Published to the parent manager, where LoginActivity listens for "2fa".
            parentFragmentManager.setFragmentResult("2fa", bundleOf("success" to true))
        }

        private val loginButton by lazy {
            // Looked up on first use, which comes from the text watcher or the posted setup block
            // after the dialog has been built. The value is then cached.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        }

        @SuppressLint("InflateParams")
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Lists apps that can open otpauth TOTP links so the user can switch to an
            // authenticator. Each entry keeps the app's label, its package's launch intent (null
            // when the package has none) and its icon, and the list is sorted by label.
            val otpViewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("otpauth://totp"))
            val packageManager = requireContext().packageManager
            val otpApps = packageManager.queryIntentActivities(otpViewIntent, PackageManager.MATCH_DEFAULT_ONLY).map {
                val label = it.loadLabel(packageManager).toString()
                val launchIntent = packageManager.getLaunchIntentForPackage(it.activityInfo.packageName)
                // Bounds are needed because the adapter uses setCompoundDrawables, which draws the
                // icon using its own bounds.
                val logo = it.loadIcon(packageManager).also { it.setBounds(0, 0, 48.dpInPx, 48.dpInPx) }
                OtpApp(label, launchIntent, logo)
            }.sortedBy { it.name }

            class OtpAppAdapter(private val apps: List<OtpApp>, private val owner: SecondFactorDialog) : BaseAdapter() {
                override fun getCount(): Int = apps.size

                override fun getItem(position: Int) {}

                override fun getItemId(position: Int): Long = position.toLong()

                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    // Reuses a recycled row only if it is a TextView. Text, icon, size, padding
                    // and click listener are all set again below.
                    val view = (convertView as? TextView?) ?: TextView(parent.context)
                    val item = apps[position]

                    view.setCompoundDrawables(item.logo, null, null, null)
                    view.text = item.name

                    view.minHeight = 36.dpInPx
                    val padding = 8.dpInPx
                    view.setPadding(padding, padding, padding, padding)
                    view.compoundDrawablePadding = padding
                    view.gravity = Gravity.CENTER_VERTICAL

                    view.setOnClickListener {
                        // Rows whose package has no launch intent do nothing when clicked.
                        item.intent?.let { owner.startActivity(it) }
                    }
                    return view
                }
            }

            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.dialog_2fa, null) as LinearLayout
            val otpAppsView = view.findViewById<ListView>(R.id.otpApps)

            otpDecorator = view.findViewById(R.id.otpDecorator)
            this.otpView = view.findViewById(R.id.otp)
            this.otpView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Both tests must pass. The regex allows 6 to 8 digits and the length test
                    // rules out 7, so "123456" and "12345678" enable the button while "1234567" or
                    // "12a456" disable it.
                    val isNumeric = "\\d{6,8}".toRegex().matches(s?.toString() ?: "")
                    val correctLength = s?.length == 6 || s?.length == 8
                    if (isNumeric && correctLength) {
                        loginButton.isEnabled = true
                        loginButton.setAlpha(1f)
                    } else {
                        loginButton.isEnabled = false
                        loginButton.setAlpha(.5f)
                    }
                    // Any edit clears the wrong-code error set by onOtpFailed.
                    otpDecorator.error = null
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
            // Enter submits only on key release, so one press sends one attempt. Returning false
            // passes the event on to default handling.
            this.otpView.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP)
                    login(this.otpView.text.toString())
                false
            }
            otpAppsView.adapter = OtpAppAdapter(otpApps, this)

            // No listener is given to the positive button here. Its click listener is set directly
            // on the button below, which keeps the dialog open after a click so onOtpFailed can
            // show its error.
            dialog = AlertDialog.Builder(requireContext())
                    .setTitle(R.string.dialog_2fa_title)
                    .setView(view)
                    .setPositiveButton(R.string.action_sign_in, null)
                    .create()

            // Runs after the view is laid out, once the dialog's buttons exist. The button starts
            // disabled until the watcher sees a valid code.
            view.post {
                firstStart = false
                loginButton.isEnabled = false
                loginButton.setAlpha(.5f)

                loginButton.setOnClickListener {
                    login(this.otpView.text.toString())
                }
            }

            return dialog
        }

        private fun login(otp: String) {
            // Does nothing if the arguments or the stored request are missing. The dialog must be
            // hosted by LoginActivity or the cast throws, and the dialog itself receives the
            // outcome.
            arguments
                ?.getParcelable<SmartlockLogin.OtpLoginRequest>("callback")
                ?.login(requireActivity() as LoginActivity, this, otp)
        }

        override fun onLoginFailed(message: String, loginMethod: SmartlockLogin.LoginMode) {
            // Shows the message and hides the dialog without dismissing it.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            dialog.hide()
        }

        override fun onOtpFailed(request: SmartlockLogin.OtpLoginRequest) {
            // For a wrong code the dialog stays open and shows an error under the field.
            otpDecorator.error = getString(R.string.dialog_2fa_code_wrong)
        }

        override fun onOtpRequired(request: SmartlockLogin.OtpLoginRequest) {
            otpDecorator.error = "API-Error"
        }

        override fun onResume() {
            super.onResume()

            // Skipped until the posted setup block has run, for example when the user comes back
            // from an authenticator app.
            if (!firstStart) {
                otpView.requestFocus()
                otpView.post {
                    // Paste an OTP code from the clipboard if one is there
                    val clipboard = requireContext().getSystemService<ClipboardManager>()

                    if (clipboard != null) {
                        val pasteData = clipboard.primaryClip
                        if (pasteData != null && pasteData.itemCount >= 1) {
                            val clipboardContents = pasteData.getItemAt(0).coerceToText(requireContext()).toString()

                            // Accepts exactly 6 or 8 digits, the same lengths the watcher accepts,
                            // so pasting a code also enables the sign-in button. The cursor is
                            // then moved to the end.
                            val otpCode = Regex("\\d{6}(?:\\d\\d)?")
                            if (otpCode.matches(clipboardContents)) {
                                otpView.setText(clipboardContents)
                                otpView.setSelection(otpView.text.length)
                            }
                        }

                    }
                }
            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)

            outState.putBoolean("firstStart", false)
        }

        override fun onPasswordRequired(email: String) {}

        /**
         * All three are set in onCreateDialog, and reading them before it runs throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var dialog: AlertDialog
        private lateinit var otpView: EditText
        private lateinit var otpDecorator: TextInputLayout
    }

    override fun onPasswordRequired(email: String) {
        // Hides the spinner and fills in the email, leaving the password for the user to type.
        showProgress(false)
        emailView.setText(email)
    }

    /**
     * Row model for the authenticator list. intent is null when the package has no launch intent,
     * and such rows are still listed.
     */
    data class OtpApp(val name: String, val intent: Intent?, val logo: Drawable?)

    private open class ErrorClearingWatcher(protected val decorator: TextInputLayout): TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            decorator.error = null
        }

        override fun afterTextChanged(s: Editable) {
            // lastViewId is shared by every watcher instance, so several edits in one field log
            // once and each switch between fields logs again. For example, edits to email, email
            // and then password log "username changed" and then "password changed".
            if (lastViewId != decorator.id)
                FirebaseCrashlytics.getInstance().log(((if (decorator.id == R.id.emailDecorator) "username" else "password") + " changed"))
            lastViewId = decorator.id
        }

        companion object {
            /**
             * Starts at -1 so that the first edit in either field is logged.
             */
            private var lastViewId = -1
        }
    }

    private class PasswordWatcher(decorator: TextInputLayout) : ErrorClearingWatcher(decorator) {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            // Every change to the password text brings back the visibility toggle that onCreate
            // removes for a prefilled OTP password.
            decorator.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        }
    }

    private companion object {
        /**
         * Intent extra key for the OtpLoginRequest read in onCreate. The same string also serves
         * as the dialog tag and the fragment result key.
         */
        const val OTP_REQUIRED = "2fa"
    }
}
