/*
 * Shows app, Android and device details above a terms text, which first comes from a cached file
 * in the app's files directory and is then replaced by text fetched through Active911ApiService.
 * The service reports back through TOSReceiver: on success the new text is shown and overwrites
 * the cache, on failure the cached copy is shown again. The cache is seeded from the licensing
 * string resource the first time it is read. When hosted by RetrievalActivity, back presses are
 * swallowed, so the accept button, which hides itself and pops the back stack, is the way out;
 * elsewhere it navigates up.
 */
package com.brilazo.app.about

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.brilazo.app.MainActivity
import com.brilazo.app.R
import com.brilazo.app.api.Active911ApiService
import com.brilazo.app.databinding.FragmentTermsOfServiceBinding
import com.brilazo.app.mvvm.ui.retrieval.RetrievalActivity
import com.brilazo.app.shared.Active911Activity
import com.brilazo.app.shared.Active911Application
import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale

class TermsOfServiceFragment : Fragment() {

    private var _binding: FragmentTermsOfServiceBinding? = null
    /**
     * File access goes through the application context, so the cache path is the same whichever
     * activity hosts this fragment.
     */
    private val _mContext: Context = Active911Application.getInstance()

    inner class TOSReceiver(handler: Handler?) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // Result code 0 is taken as success; the text is read under the same key used as the
            // service action string.
            if (resultCode == 0) {
                val LicenseText =
                    resultData!!.getString("Get Terms of Service")
                binding.active911LegalNotice.text = LicenseText
                // Caching the fetched text lets the next opening show it even without a
                // connection.
                _saveOfflineTOS(LicenseText!!)
            } else {
                //In an error case, pull from the offline source
                binding.active911LegalNotice.text =
                    _getOfflineTOS()
            }
        }
    }

    /**
     * createNewFile returns true only when the file did not exist, so the first call seeds the
     * cache with the resource text and returns it; later calls read the stored text back.
     */
    private fun _getOfflineTOS(): String {
        val file = File(_mContext.filesDir, tos_filename)
        try {
            return if (file.createNewFile()) {
                val writer = FileWriter(file)
                writer.write(getString(R.string.licensing))
                writer.close()
                getString(R.string.licensing)
            } else { //File already exists, read contents
                val inputStream = _mContext.openFileInput(tos_filename)
                val inputStreamReader =
                    InputStreamReader(inputStream, StandardCharsets.UTF_8)
                val reader = BufferedReader(inputStreamReader)
                val builder = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    builder.append(line).append('\n')
                }
                inputStreamReader.close()
                builder.toString()
            }
        } catch (e: IOException) {
            // Any read or write failure falls back to the bundled resource text.
            return getString(R.string.licensing)
        }
    }

    private fun _saveOfflineTOS(TOS: String) {
        try {
            val file = File(_mContext.filesDir, tos_filename)
            // FileWriter without append mode replaces the whole previous file.
            val writer = FileWriter(file)
            writer.write(TOS)
            writer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Throws if used before onCreateView has inflated the binding.
     */
    private val binding get() = _binding!!

    fun onAcceptTOSButtonClicked() {
        binding.acceptTosButton.visibility = View.GONE
        if (activity is RetrievalActivity) {
            val fragmentManager = (activity as Active911Activity).supportFragmentManager
            fragmentManager.popBackStack()
        } else {
            // Up, as NavController does it: with this as the only destination, the parent stack is
            // rebuilt in a new task; otherwise the back stack is popped.
            NavHostFragment.findNavController(this@TermsOfServiceFragment).navigateUp()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentTermsOfServiceBinding.inflate(inflater, container, false)

        //Set the current title
        if (activity != null && activity!!.javaClass == MainActivity::class.java) {
            (activity as MainActivity?)!!.setCurrentView(R.string.action_about, -1)
        }

        //Should remove ability to back out of this fragment when it's a full window new fragment
        //Created from the retrieval activity
        if (activity is RetrievalActivity) {
            // An enabled callback with an empty body consumes the back press; registering it with
            // this fragment as lifecycle owner removes it when the fragment is destroyed.
            val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Disables back button
                }
            }
            requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        }

        //Set the about app text
        var Version = "Unknown Active911 Version"
        try {
            val context = context
            if (context != null) {
                // If the package lookup fails, the default version text is kept.
                Version =
                    getString(R.string.app_name) + " v" + context.packageManager.getPackageInfo(
                        context.packageName, 0
                    ).versionName
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        val AndroidVersion = "Android Version: " + Build.VERSION.RELEASE
        val DeviceCode = "Using Device Code:" + Active911Application.getMyDeviceId() + "-****"
        val aboutText = Version + "\n" + AndroidVersion + "\n" + DeviceCode
        binding.aboutApp.text = aboutText
        binding.aboutApp.setTextAppearance(R.style.TextAppearance_Large)
        binding.active911LegalNotice.movementMethod = LinkMovementMethod.getInstance()
        // The cached text is shown at once, before the service answers.
        binding.active911LegalNotice.text = _getOfflineTOS()
        binding.acceptTosButton.setOnClickListener {
            onAcceptTOSButtonClicked()
        }
        val intent = Intent(
            Active911Application.getInstance(),
            Active911ApiService::class.java
        )
        intent.putExtra(
            "Active911ApiServiceAction",
            "Get Terms of Service"
        )


        // Fall back to English unless the device language is one of these
        val localeHasoffication = arrayOf("en", "sv", "fr", "es", "ru")
        // For example, device language "de" matches none of the entries and stays "en", while "fr"
        // is sent as "fr".
        var localeCode = "en"
        val language = Locale.getDefault().language
        for (locale in localeHasoffication) {
            if (language == locale) {
                localeCode = language
                break
            }
        }

        intent.putExtra("Language Code", localeCode)
        // Handler() binds to the looper of the calling thread, the main thread in onCreateView, so
        // the result is delivered where views may be updated.
        intent.putExtra("Result Receiver", TOSReceiver(Handler()))
        // A new request is queued each time the view is created.
        Active911ApiService.enqueueWork(intent)
        return binding.root
    }

    companion object {
        /**
         * The same name is used for both reading and writing the cache in filesDir.
         */
        private const val tos_filename = "licensing.txt"
    }
}
