/*
 * Runs the device activation screen: it builds an ActivationViewModel, passes itself in as the
 * navigator, and swaps device-code and login fragments into one container as the view model
 * directs. Each fragment swap is pushed onto the back stack, while dialogs and feedback banners
 * report outcomes in a separate feedbackBanner container. A device_code extra found in onResume is
 * copied into the view model and submitted at once.
 */
package com.brilazo.app.mvvm.ui.activation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ScrollView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.brilazo.app.MainActivity
import com.brilazo.app.R
import com.brilazo.app.api.Active911ApiService
import com.brilazo.app.mvvm.model.DeviceModel
import com.brilazo.app.mvvm.model.access.local.LocalAccess
import com.brilazo.app.mvvm.model.access.remote.HttpAccess
import com.brilazo.app.mvvm.model.access.remote.HttpQueue
import com.brilazo.app.mvvm.ui.activation.fragments.EnterDeviceCodeFragment
import com.brilazo.app.mvvm.ui.activation.fragments.LoginFragment
import com.brilazo.app.mvvm.ui.retrieval.RetrievalActivity
import com.brilazo.app.shared.Active911Activity
import com.brilazo.app.shared.Active911Application
import com.brilazo.app.shared.FeedbackBannerFragment

class ActivationActivity : Active911Activity(), ActivationNavigator {
    /**
     * Assigned in onCreate; any navigator call that arrives earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: ActivationViewModel
    private val deviceModel: DeviceModel
        get() = DeviceModel.getInstance(
            HttpAccess.getInstance(HttpQueue.getInstance(applicationContext)),
            LocalAccess.getInstance())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the layout inflates with it;
        // supportActionBar!! throws if that theme has no action bar.
        setTheme(R.style.BattalionBlue)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_activation)
        mViewModel = (ViewModelProviders.of(this).get<ActivationViewModel>(ActivationViewModel::class.java))
        mViewModel.init(this, deviceModel, false)
        // This runs only on a fresh start; after recreation the fragment manager restores the
        // shown fragment, so adding another would stack a duplicate. The extra defaults to false,
        // which gives the entry screen with no message.
        if (savedInstanceState == null) {
            goToEnterDeviceCode(intent.getBooleanExtra(DEVICE_CODE_DETECTED_EXTRA, false))
        }
    }

    public override fun onResume() {
        super.onResume()
        val intent = intent
        // The prefix is stored before submission so the code is submitted against that
        // environment. The extra is removed before submitting so a later onResume on the same
        // intent does not submit it again.
        if (intent.hasExtra("device_code")) {
            intent.getStringExtra("device_code")
            if (intent.hasExtra("prefix")) {
                Active911Application.setEnvironmentPrefix(intent.getStringExtra("prefix"))
            }
            mViewModel.deviceCode.set(intent.getStringExtra("device_code"))
            intent.removeExtra("device_code")
            mViewModel.submitDeviceCode(this)
        }
    }

    val containerId: Int
        get() = R.id.registration_fragment_container

    /**
     * true shows the device-code message and a cancel button, and false clears the message and
     * hides cancel. Either way the submitting flag is reset, and each call pushes a new fragment
     * onto the back stack.
     */
    override fun goToEnterDeviceCode(isCodeDetected: Boolean) {
        if (isCodeDetected) {
            mViewModel.enterDeviceCodeMessage.set(resources.getString(R.string.enter_device_code_message))
            mViewModel.cancelButtonHidden.set(false)
        } else {
            mViewModel.enterDeviceCodeMessage.set("")
            mViewModel.cancelButtonHidden.set(true)
        }

        mViewModel.submittingDeviceCode.set(false)

        replaceFragmentAndAddToBackstack(EnterDeviceCodeFragment())
    }

    override fun goToLogin() {
        replaceFragmentAndAddToBackstack(LoginFragment())
    }

    override fun goToSettings() {
        val intent =
            Intent(this, MainActivity::class.java)
        // Clearing the task starts MainActivity in a fresh task and removes this activity, so Back
        // cannot return here; the extra asks MainActivity to open settings on launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(EXTRA_SHOW_SETTINGS_ON_LAUNCH, true)
        startActivity(intent)
    }

    override fun goToGetMyDeviceCode() {
        startActivity(Intent(this, RetrievalActivity::class.java))
    }

    /**
     * Posts to the UI thread so background callbacks can call it; the OK button only dismisses the
     * dialog.
     */
    override fun goToErrorView(mMessage: String) {
        runOnUiThread {
            val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.BattalionBlue_AlertDialog)
            builder.setMessage(mMessage)
            builder.setPositiveButton(R.string.okay) { _, _ -> }
            builder.create().show()
        }
    }

    override fun goToForgotPassword() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.ForgotPasswordDialogStyle)
        val dialogView = layoutInflater.inflate(R.layout.dialog_forgot_password, null)
        builder.setView(dialogView)
        // On send, the success banner appears before the request is queued and whatever its
        // result, and its text does not claim that the address exists. The typed email, even if
        // empty, goes to the API service as background work under the Password Reset action.
        builder.setPositiveButton(R.string.send) {
                dialog, which ->
            val email = dialogView.findViewById<EditText>(R.id.forgotPasswordEmailField)
                    .text.toString()
            val successBanner = FeedbackBannerFragment.newInstance(
                FeedbackBannerFragment.BannerType.SUCCESS,
                "If this email is associated with a user account you will receive an email link to reset your password", 10000)
            val transaction = supportFragmentManager.beginTransaction()
            // Unlike the replace in showWarningBanner, add puts this banner beside any banner
            // already in the container.
            transaction.add(R.id.feedbackBanner, successBanner)
            transaction.commit()
            val intent = Intent(Active911Application.getInstance(), Active911ApiService::class.java)
            intent.putExtra("Active911ApiServiceAction", "Password Reset")
            intent.putExtra("Password Reset Email", email)
            Active911ApiService.enqueueWork(intent)
        }
        builder.setNegativeButton(R.string.cancel) { dialog, which -> }
        val dialog = builder.create()

        dialog.show()
    }

    override fun goToUrl(url: Uri) {
        startActivity(Intent(Intent.ACTION_VIEW, url))
    }

    /**
     * Only the exact code "15" opens a dialog whose OK returns to device code entry. Any other
     * string, including an empty one, becomes the error banner text, and the scroll view moves to
     * its top so the banner is in view.
     */
    override fun goToLoginError(loginErrorFromApi: String) {
        if (loginErrorFromApi == LoginError.NO_MIGRATED_DEVICE.code) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    val builder =
                        androidx.appcompat.app.AlertDialog.Builder(this@ActivationActivity, R.style.ForgotPasswordDialogStyle)
                    val dialogView = layoutInflater.inflate(R.layout.dialog_not_comms_early_accessor, null)
                    builder.setView(dialogView)
                    builder.setPositiveButton(R.string.okay) { dialog, which -> goToEnterDeviceCode(false) }
                    val dialog = builder.create()
                    dialog.show()
                }
            })

        } else {
            val newBanner = FeedbackBannerFragment.newInstance(
                FeedbackBannerFragment.BannerType.ERROR,
                loginErrorFromApi, 10000)
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.feedbackBanner, newBanner)
            transaction.commit()

            runOnUiThread {
                findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_UP)
            }
        }
    }

    /**
     * Back returns to the previous fragment because each swap is recorded on the back stack;
     * commit runs asynchronously, after this returns.
     */
    private fun replaceFragmentAndAddToBackstack(fragment: Fragment) {
        val fm =
            supportFragmentManager
        val ft =
            fm.beginTransaction()

        ft
            .replace(containerId, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * When clicked, this banner starts activation from two fields in the clicked view's root and
     * then opens login. The sandbox text gets "-" appended, so "qa" becomes "qa-"; if that field
     * is missing, startActivation is skipped but goToLogin still runs.
     */
    fun showCommsAccessPromptBanner() {
        val commsAccessPromptMessage =
            Active911Application.getInstance().baseContext.getText(R.string.comms_access_prompt)
        val commsAccessPromptBanner =
            FeedbackBannerFragment.newInstance(
                FeedbackBannerFragment.BannerType.WARNING,
                commsAccessPromptMessage, 0, false, true, null)
        commsAccessPromptBanner.setOnClickListener { view ->
            // Read the sandbox prefix and dev environment entered on screen
            val deviceCodeEditText =
                view.rootView.findViewById<EditText>(R.id.choose_sandbox_textView)
            val environmentValue =
                view.rootView.findViewById<EditText>(R.id.choose_activecomms_dev_environment_textView)

            deviceCodeEditText?.let {
                mViewModel.startActivation(it.text.toString() + "-", environmentValue.text.toString())
            }

            goToLogin()
        }
        showWarningBanner(commsAccessPromptBanner)
    }

    fun showLoginWarningBanner() {
        val commsAccessPromptMessage =
            Active911Application.getInstance().baseContext.getString(R.string.login_warning)
        val commsAccessPromptBanner =
            FeedbackBannerFragment.newInstance(
                FeedbackBannerFragment.BannerType.WARNING,
                commsAccessPromptMessage, 0, false, true, null)
        commsAccessPromptBanner.setOnClickListener(
            { goToEnterDeviceCode(false) })
        showWarningBanner(commsAccessPromptBanner)
    }

    /**
     * The container is made visible first, and replace lets a new warning banner displace any
     * banner already there.
     */
    private fun showWarningBanner(warningBannerFragment: FeedbackBannerFragment) {
        findViewById<View>(R.id.feedbackBanner).visibility = View.VISIBLE
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.feedbackBanner, warningBannerFragment)
        transaction.commit()
    }

    /**
     * Codes are strings compared with the API's error text; goToLoginError never tests for NONE.
     */
    enum class LoginError(val code: String) {
        NONE(""),
        NO_MIGRATED_DEVICE("15")
    }

    companion object {
        const val DEVICE_CODE_DETECTED_EXTRA = "Device Code Detected"
        private var TAG = "ActivationActivity"
    }
}
