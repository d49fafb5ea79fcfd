/*
 * Shows the chat of one incident hub, chosen by alert id: it lists messages, sends text, attaches
 * photos, videos or files, and opens downloaded media. setViewModel fetches the activity-scoped
 * IncidentHubViewModel, first initialising ActiveCommsModule from the saved comms URL and host if
 * it has no core. It then observes hub, messages and realtime-connection LiveData;
 * onMessagesChange feeds the adapter. Media choices arrive as a fragment result and go through the
 * camera permission, a cache file exposed by FileProvider, the MediaStore copy and
 * onFileSelected's confirmation before the view model sends them. requestedMode, requestedUri and
 * lastMessageDownloaded carry state across these asynchronous steps and view recreation.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.api.ActiveCommsRepo.ActiveCommsApiException
import com.pelvivio.nyota.dataObjects.ChatMessage
import com.pelvivio.nyota.dataObjects.FILE_TYPE
import com.pelvivio.nyota.dataObjects.IncidentHub
import com.pelvivio.nyota.dataObjects.LocalChatMessage
import com.pelvivio.nyota.databinding.FragmentIncidentHubBinding
import com.pelvivio.nyota.util.FileUtils
import com.pelvivio.nyota.util.TimestampFormatter
import com.brilazo.app.MainNavigationGraphDirections
import com.brilazo.app.R
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IncidentHubFragment : Fragment(), ChatMessageRecyclerViewAdapter.ItemClickListener {

    /**
     * What the camera captures; it picks the MediaStore collection the capture is saved into.
     */
    enum class CameraMode { PHOTO, VIDEO }

    /**
     * Inflated in onCreateView; onResume and every view callback read it, so none may run before
     * the view exists.
     */
    lateinit var binding: FragmentIncidentHubBinding
    /**
     * Null until setViewModel runs and reset to null in onDetach; because it is scoped to the
     * activity, reattaching returns the same instance.
     */
    @JvmField var viewModel: IncidentHubViewModel? = null
    /**
     * Filled only from saved state; setViewModel uses it with xmppHost to initialise
     * ActiveCommsModule when the module has no incidentHubCore.
     */
    var activeCommsUrl: String? = null
    var xmppHost: String? = null
    /**
     * -1 means no alert has been chosen; onCreateView replaces it from saved state or arguments.
     */
    var alertId: Int = -1
    /**
     * Camera mode waiting on the permission result: 1 photo, 2 video, 0 none pending.
     */
    var requestedMode = 0
    /**
     * FileProvider URI the camera writes into; it is saved as "requestedMediaUri" so a capture
     * result that arrives after recreation can still find the file.
     */
    var requestedUri: Uri? = null

    var adapter: ChatMessageRecyclerViewAdapter? = null
    /**
     * Id of the media message last opened in the viewer; when the view is rebuilt on Back, the
     * list scrolls to that row instead of the bottom.
     */
    var lastMessageDownloaded: String? = null
    /**
     * GetContent gives null when the user cancels, and onFileSelected ignores null.
     */
    val pickFileLauncher = this.registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        this.onFileSelected(
            uri
        )
    }

    val permissionLauncher = this.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // A grant with no pending mode does nothing; with a pending mode the capture restarts,
            // and that call resets requestedMode to 0.
            if (requestedMode != 0) {
                this.onRequestCamera(requestedMode)
                return@registerForActivityResult
            }
        }
        // Android may not show the permission prompt again after denial, so the alert points to
        // this app's settings page.
        if (!isGranted) {
            val packageName: String = this.requireContext().packageName
            this.showActionableAlert(
                "\"ActiveAlert\" Cannot Access the Camera",
                "Go to settings to allow permission",
                "Go to Settings",
                { _: DialogInterface?, _: Int ->
                    val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The "package:<name>" URI makes the settings screen open on this app's
                    // details page.
                    intent.setData(Uri.fromParts("package", packageName, null))
                    startActivity(intent)
                },
                "Close"
            )
        }
    }

    /**
     * requestedUri must be set, either by onRequestCamera or restored in onCreate, before this
     * result arrives; a false result does nothing.
     */
    val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success: Boolean ->
        if (success) {
            // PHOTO matches the .png file that onRequestCamera created for photos.
            this.onFileSelected(
                FileUtils.saveFileToMediaStore(
                    requireContext(), CameraMode.PHOTO, requestedUri!!
                ) { e: Exception ->
                    this.onFileSelectedError(
                        e
                    )
                })
        }
    }
    /**
     * Same flow as cameraLauncher, but a failed or cancelled recording shows an error dialog.
     */
    val videoLauncher = registerForActivityResult(
        ActivityResultContracts.CaptureVideo()
    ) { success: Boolean ->
        if (!success) {
            this.showDismissableError("Could not record video", "")
        } else {
            // VIDEO matches the .mp4 file that onRequestCamera created for videos.
            this.onFileSelected(
                FileUtils.saveFileToMediaStore(
                    requireContext(), CameraMode.VIDEO, requestedUri!!
                ) { e: Exception ->
                    this.onFileSelectedError(
                        e
                    )
                })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * message runs on the UI thread when a download starts; downloadStarted runs on the UI thread
     * when the download ends, on success or failure.
     */
    override fun onChatMessageClicked(chatMessage: ChatMessage, message: Runnable, downloadStarted: Runnable) {
        val downloadStartedOnUiThread: Runnable = Runnable { activity?.runOnUiThread(downloadStarted) }
        val viewModel: IncidentHubViewModel = this.viewModel!!
        // Reads the keys "file", "mimeType" and "suggestedFilename" from the view model's response
        // map; all three are cast as nullable.
        val onDownloaded: Consumer<HashMap<String, Any?>> = Consumer<HashMap<String, Any?>> { response: HashMap<String, Any?> ->
            downloadStartedOnUiThread.run()
            val activity = this.activity
            if (activity != null) {
                val file = response["file"] as File?
                val mimeType = response["mimeType"] as String?
                val filename = response["suggestedFilename"] as String?
                val messageType = ChatMessage.getFileTypeFromMime(mimeType)
                // Images and videos open in the rich media viewer, everything else in the download
                // dialog
                if (messageType == FILE_TYPE.IMAGE || messageType == FILE_TYPE.VIDEO) {
                    try {
                        // Recorded before navigating so onCreateView can restore this row when the
                        // user returns.
                        this.lastMessageDownloaded = chatMessage.id
                        // Hides the keyboard so it does not stay over the full-screen viewer.
                        val view: View? = this.requireActivity().currentFocus
                        if (view != null) {
                            val imm: InputMethodManager =
                                this.requireActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(view.windowToken, 0)
                        }
                        val bundle = Bundle()
                        bundle.putParcelable("fileUri", Uri.fromFile(file))
                        bundle.putString("mimeType", mimeType)
                        // The download callback runs off the main thread because downloadMedia is
                        // launched on Dispatchers.IO, and navigation must happen on the UI thread.
                        activity.runOnUiThread(Runnable {
                            // The graph's viewer destination takes the hub's place, and Back
                            // returns here.
                            NavHostFragment.findNavController(this).navigate(
                                MainNavigationGraphDirections.actionGlobalRichMediaViewer().actionId, bundle
                            )
                        })
                    } catch (e: Exception) {
                        Log.e("IncidentHubFragment", "onChatMessageClicked: Failed to open rich media viewer", e)
                    }
                } else {
                    // Files that are not images or videos go to a dialog that is given the view
                    // model, the file and its suggested name.
                    val mediaDownloadFragmentDialog: MediaDownloaderFragmentDialog =
                        MediaDownloaderFragmentDialog(mimeType, filename, file, viewModel)
                    activity.runOnUiThread(Runnable {
                        mediaDownloadFragmentDialog.showNow(
                            activity.supportFragmentManager,
                            "MediaDownloaderFragmentDialog"
                        )
                    })
                }
            }
        }
        // Also runs downloadStarted, so the caller's download-started state is ended on failure
        // too.
        val onDownloadError: Consumer<Exception> = Consumer<Exception> { e: Exception ->
            downloadStartedOnUiThread.run()
            val activity = this.getActivity()
            if (activity != null) {
                activity.runOnUiThread { this.showDismissableError("Media Download Failed", "The requested media failed to download.") }
            }
        }
        // A click while downloadingMessage is non-null is ignored, so this screen starts at most
        // one download at a time.
        if (viewModel.downloadingMessage == null) {
            viewModel.downloadingMessage = chatMessage.id
            requireActivity().runOnUiThread(message)
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.downloadMedia(chatMessage, onDownloaded, onDownloadError)
            }
        }
    }

    /**
     * Restores the pending camera URI and the values setViewModel needs when the process was
     * recreated; getInt returns 0 if "alert_id" is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("requestedMediaUri")) {
                requestedUri = savedInstanceState.getString("requestedMediaUri")?.toUri()
            }
            activeCommsUrl = savedInstanceState.getString("comms_url", null)
            xmppHost = savedInstanceState.getString("xmpp_host", null)
            alertId = savedInstanceState.getInt("alert_id")
        }
        // Registered on the activity's manager because MediaActionSheet is shown there; the
        // listener is removed when this fragment is destroyed.
        val manager = requireActivity().supportFragmentManager
        val listener = FragmentResultListener { _, result ->
            when (result.getInt("mediaActionKey")) {
                0 -> this.onRequestCamera(1)
                1 -> this.onRequestCamera(2)
                2 -> this.pickFileLauncher.launch("*/*")
            }
        }
        if (this.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            manager.setFragmentResultListener("mediaMenuDidFinish", this, listener)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val comms = ActiveCommsModule.getInstance()!!
        binding = FragmentIncidentHubBinding.inflate(inflater)
        // Must come before any use of viewModel below, because it may have to create the module
        // and the view model first.
        setViewModel()
        // Hides the radio overlay while the hub is on screen; onDestroyView sets it back.
        comms.forceHideRadio = true
        comms.refreshCommsOverlayViewListener?.run()
        // Alert id priority: saved state first, then fragment arguments, then a value already in
        // the field; if none is found, the listener receives -1.
        val extras = this.getArguments()
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("alert_id")) {
                alertId = savedInstanceState.getInt("alert_id");
                viewModel!!.setHubByAlertId(alertId);
            }
        } else if (extras != null && extras.containsKey("alert_id")) {
            alertId = extras.getInt("alert_id");
            viewModel!!.setHubByAlertId(alertId);
        } else if (alertId != -1) {
            viewModel!!.setHubByAlertId(alertId);
        }
        comms.IHViewListener?.accept(alertId);
        try {
            val viewModel = this.viewModel!!
            // Loads messages off the main thread; results reach the list through the messages
            // LiveData.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.loadMessages()
            }
        } catch (e: Exception) {
            Log.e("IncidentHubFragment", "onCreateView: failed to load chat messages", e)
        }
        val rcv = binding.chatListView
        val sharedPreferences = comms.sharedPreferences
        // Empty string when the module has no shared preferences.
        val userUuid =
            if (sharedPreferences == null) "" else sharedPreferences.getString("logged_in_user_uuid", "")
        // Starts from the view model's sortedMessages; onMessagesChange later replaces mValues
        // entirely.
        adapter = ChatMessageRecyclerViewAdapter(this.viewModel!!.sortedMessages, userUuid)
        adapter!!.mClickListener = this
        rcv.setLayoutManager(LinearLayoutManager(binding.getRoot().getContext()))
        rcv.setAdapter(adapter)
        val ctx = binding.getRoot().getContext()
        val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val drawable = ResourcesCompat.getDrawable(
            this.resources,
            R.drawable.message_bubble_divider,
            ctx.getTheme()
        )
        // Throws IllegalArgumentException if the divider drawable cannot be loaded.
        kotlin.requireNotNull(drawable) { "Drawable cannot be null." }
        itemDecoration.setDrawable(drawable)
        rcv.addItemDecoration(itemDecoration)
        setIncidentHubNotFoundVisibility()
        // Stays hidden until the TextWatcher sees text, so an empty message cannot be sent by
        // tapping it.
        binding.sendIcon.setVisibility(View.INVISIBLE)
        binding.sendIcon.setOnClickListener { v: View? ->
            if (binding.editTextTextMultiLine.getText().length == 0) return@setOnClickListener
            // Runs on viewModelScope's main dispatcher, so the view calls here are made on the UI
            // thread; the button is disabled until the send returns.
            viewModel!!.viewModelScope.launch {
                val rawMessage = binding.editTextTextMultiLine.getText().toString()
                try {
                    v!!.setEnabled(false)
                    viewModel!!.sendChatMessage(rawMessage, this@IncidentHubFragment::onSendError)
                    requireActivity().runOnUiThread {
                        scrollToBottom()
                        binding.editTextTextMultiLine.setText("")
                        binding.sendIcon.visibility = View.INVISIBLE
                        v.setEnabled(true)
                    }
                } catch (e: Exception) {
                    onSendError(e)
                }
            }
        }
        binding.editTextTextMultiLine.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //no-op
            }

            // Shows or hides the send icon from the text length on every edit, including the clear
            // after a send.
            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    binding.sendIcon.visibility = View.VISIBLE
                } else {
                    binding.sendIcon.visibility = View.INVISIBLE
                }
            }
        })
        // The user's choice comes back through the "mediaMenuDidFinish" listener set in onCreate.
        binding.addMediaIcon.setOnClickListener { _: View? ->
            MediaActionSheet().show(
                this.requireActivity().supportFragmentManager,
                "MediaActionSheetFragment"
            )
        }
        // Tapping outside the input closes the keyboard.
        binding.getRoot().setOnClickListener { view: View ->
            val imm = view.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        // Returns false so the RecyclerView still handles the touch and scrolls; it only drops
        // focus from the input.
        rcv.setOnTouchListener { _: View?, _: MotionEvent? ->
            val view = activity?.currentFocus
            view?.clearFocus()
            false
        }
        if (lastMessageDownloaded != null) {
            // Iterates a snapshot so a concurrent replacement of mValues cannot shift indices
            // during the search.
            val messages: List<ChatMessage?> = ArrayList<ChatMessage?>(adapter!!.mValues)
            for (i in messages.indices) {
                if (messages[i]!!.id == lastMessageDownloaded) {
                    binding.chatListView.scrollToPosition(i)
                    break
                }
            }
            // Cleared so the next rebuild scrolls to the bottom again.
            lastMessageDownloaded = null
        } else {
            scrollToBottom()
        }

        if (viewModel!!.hub.value != null) {
            val hub = viewModel!!.hub.value!!
            // Example: sent 10:05 and read 10:00 means there is a new message.
            val hasNewMessage = hub.lastMessageSent.isAfter(hub.lastMessageRead)
            // Instant.EPOCH stands for "never sent", so a hub with no messages reports false for
            // both flags.
            val hasMessages = hub.lastMessageSent != Instant.EPOCH || hasNewMessage
            val agency = viewModel!!.agency
            if (agency != null) {
                val analytics = ActiveCommsModule.getAnalyticsListener()
                val props: HashMap<String, String> =
                    HashMap<String, String>()
                props.put("Source", "Alert")
                MixpanelAnalyticsListener.setBooleanProp(
                    props,
                    "Messages in Chat",
                    hasMessages
                )
                MixpanelAnalyticsListener.setBooleanProp(
                    props,
                    "New Messages in Chat",
                    hasNewMessage
                )
                // Sent only when the view model has an agency; the flags use the read time from
                // before this visit.
                analytics.sendCustomEvent("Comms IH Chat Opened", props, agency)
            }
        }
        // Called after the analytics block, so the "New Messages" flag above still sees the
        // previous read time.
        updateLastReadTimestamp()
        return binding.getRoot()
    }

    /**
     * Undoes the forceHideRadio set in onCreateView and asks the overlay to refresh.
     */
    override fun onDestroyView() {
        val comms = ActiveCommsModule.getInstance()!!
        comms.forceHideRadio = false
        comms.refreshCommsOverlayViewListener?.run()
        super.onDestroyView()
    }

    /**
     * Dropping the reference makes the next setViewModel fetch it again from the activity's
     * provider.
     */
    override fun onDetach() {
        this.viewModel = null
        super.onDetach()
    }

    /**
     * Resolves the MIME type, asks the user to confirm, and sends on Dispatchers.IO only after
     * "Send" is tapped.
     */
    fun onFileSelected(uri: Uri?) {
        if (uri == null) return
        try {
            val resolver = requireContext().getContentResolver()
            var fileType = resolver.getType(uri)

            // Send WAV audio as audio/wav instead of audio/x-wav
            if (fileType.equals("audio/x-wav", ignoreCase = true)) {
                fileType = "audio/wav"
            }
            if (fileType == null) throw Exception("File type cannot be resolved")
            val mimeType: String = fileType
            // Example: "image/png" gives "Send Image?", "video/mp4" gives "Send Video?",
            // "application/pdf" gives "Send File?".
            val typeLabel = if (mimeType.contains("image")) "Image" else if (mimeType.contains("video")) "Video" else "File"
            val okListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                val activity = activity
                if (activity != null) {
                    // The cache dir, resolver, callback and adapter are read on the main thread
                    // before switching to the IO coroutine.
                    val cacheDir = activity.getCacheDir()
                    val viewModel = viewModel!!
                    val contentResolver = activity.getContentResolver()
                    val errorCallback =
                        Consumer { error: Exception -> this.onFileSelectedError(error) }
                    val adapter = adapter!!
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.sendRichMediaMessage(
                            uri,
                            contentResolver,
                            cacheDir,
                            mimeType,
                            errorCallback,
                            adapter
                        )
                    }
                }
            }
            this.showActionableAlert(
                "Send " + typeLabel + "?",
                "",
                "Send",
                okListener,
                "Cancel"
            )
        } catch (e: Exception) {
            onFileSelectedError(e)
        }
    }


    fun onFileSelectedError(e: Exception?) {
        showDismissableError("Failed to Select File", "Error: " + e!!.message)
    }

    /**
     * Mode 1 makes a .png file and takes a photo; any other mode makes a .mp4 file, and only mode
     * 2 starts a recording.
     */
    fun onRequestCamera(mode: Int) {
        val permission = requireContext().checkSelfPermission(Manifest.permission.CAMERA)
        if (permission == PackageManager.PERMISSION_GRANTED) {
            requestedMode = 0
        } else {
            requestedMode = mode
            // Returns here; permissionLauncher calls this method again with the saved mode if
            // permission is granted.
            permissionLauncher.launch(Manifest.permission.CAMERA)
            return
        }
        // The timestamp in the system time zone keeps each capture's file name distinct.
        val datetime = LocalDateTime.ofInstant(Instant.now(), ZoneId.systemDefault())
        val timestamp = TimestampFormatter.fileTimestampFormatter().format(datetime)
        val context = requireContext()
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
        // authority covers the cache directory.
        val authority = context.packageName + ".provider"
        val destination = if (mode == 1) {
            File(context.cacheDir, "ActiveComms_$timestamp.png")
        } else {
            File(context.cacheDir, "ActiveComms_$timestamp.mp4")
        }
        val uriForFile = FileProvider.getUriForFile(context, authority, destination)
        // Stored before launching, so the result callbacks and onSaveInstanceState can read it.
        requestedUri = uriForFile
        if (mode == 1) {
            cameraLauncher.launch(uriForFile)
        } else if (mode == 2) {
            videoLauncher.launch(uriForFile)
        }
    }

    /**
     * Resends only LocalChatMessage items that are not pending; rich media goes through the
     * adapter-aware path, text through resendTextMessage.
     */
    override fun onResendClicked(message: ChatMessage) {
        if (message !is LocalChatMessage) return
        if (message.isRichMediaMessage()) {
            val viewModel = viewModel!!
            val errorHandler =
                Consumer { error: Exception -> this.onSendError(error) }
            val adapter = adapter!!
            if (message is LocalChatMessage && !message.isPending) {
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.resendRichMediaMessage(
                        message,
                        errorHandler,
                        adapter
                    )
                }
            }
        } else {
            val viewModel = viewModel!!
            if (message is LocalChatMessage && !message.isPending) {
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.resendTextMessage(
                        message
                    )
                }
            }
        }
    }

    /**
     * Fetches the view model again if onDetach cleared it, and clears focus so the keyboard does
     * not open on return.
     */
    override fun onResume() {
        setViewModel()
        binding.editTextTextMultiLine.clearFocus()
        super.onResume()
    }

    /**
     * Saves the comms URL and host from the module, not from this fragment's fields, so a restored
     * instance can initialise the module itself.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val requestedMediaUri = requestedUri
        if (requestedMediaUri != null) {
            outState.putString("requestedMediaUri", requestedMediaUri.toString())
        }
        val comms = ActiveCommsModule.getInstance()
        outState.putInt("alert_id", this.alertId)
        outState.putString("comms_url", comms!!.activeCommsUrl)
        outState.putString("xmpp_host", comms.xmppHost)
    }

    /**
     * Compares the exact class, so subclasses of ActiveCommsApiException get the generic title.
     * For PAYLOAD_TOO_LARGE_ERROR, e.message is shown as the size in MB, with a button that opens
     * an image viewer.
     */
    private fun onSendError(e: Exception) {
        var errorTitle = "Message Failed To Send"
        var errorDesc = "Error: " + e.message
        if (e.javaClass == ActiveCommsApiException::class.java) {
            if ((e as ActiveCommsApiException).code
                == ActiveCommsApiException.UNSUPPORTED_MEDIA_TYPE_ERROR
            ) {
                errorTitle = "Unsupported File Type"
                errorDesc = "This file type is not supported."
            } else if (e.code == ActiveCommsApiException.PAYLOAD_TOO_LARGE_ERROR) {
                errorTitle = "File size too large"
                errorDesc = "Max file size: 250 MB\n"
                errorDesc += "Current file size: " + e.message + " MB"
                val goToGallery = DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                    val galleryIntent =
                        Intent(Intent.ACTION_VIEW)
                    galleryIntent.setType("image/*")
                    startActivity(galleryIntent)
                }
                showActionableAlert(errorTitle, errorDesc, "Go to Gallery", goToGallery, "Close")
                return
            } else {
                errorTitle = "Message Failed To Send"
            }
        }
        showDismissableError(errorTitle, errorDesc)
    }

    /**
     * Scrolls to the last index of a snapshot of mValues; with 5 messages it scrolls to position
     * 4, and it does nothing when the list is empty.
     */
    fun scrollToBottom() {
        if (ArrayList<Any>(adapter!!.mValues).isEmpty()) return
        binding.chatListView.scrollToPosition(ArrayList<Any?>(adapter!!.mValues).size - 1)
    }


    /**
     * Shows the text entry when a hub is loaded and the not-found panel otherwise; it does nothing
     * while viewModel is null.
     */
    fun setIncidentHubNotFoundVisibility() {
        if (viewModel != null) {
            if (viewModel!!.hub.value != null) {
                binding.textEntryLayout.visibility = View.VISIBLE
                binding.icNotFoundLayout.visibility = View.GONE
            } else {
                binding.textEntryLayout.visibility = View.GONE
                binding.icNotFoundLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * When the module has no core but a URL and host are known, it initialises the module and
     * calls itself again to create the view model. It then observes the three LiveData with
     * viewLifecycleOwner, so updates stop at onDestroyView.
     */
    fun setViewModel() {
        val comms = ActiveCommsModule.getInstance()
        if (viewModel == null) {
            val commsModule = ActiveCommsModule.instance
            val incidentHubCore = commsModule?.incidentHubCore
            if (incidentHubCore != null) {
                viewModel = ViewModelProvider(
                    this.requireActivity(),
                    IncidentHubViewModelFactory(incidentHubCore)
                )[IncidentHubViewModel::class.java]
            } else if (activeCommsUrl != null && xmppHost != null) {
                ActiveCommsModule.initialize(
                    this.requireContext() as AppCompatActivity,
                    activeCommsUrl!!,
                    xmppHost!!
                )
                setViewModel()
                return
            }
        }

        viewModel!!.isRealtimeConnected.observe(this.viewLifecycleOwner, this::onWSStateChange)
        viewModel!!.hub.observe(this.viewLifecycleOwner, this::onIncidentHubChange)
        viewModel!!.messages.observe(this.viewLifecycleOwner, this::onMessagesChange)
    }

    /**
     * Returns without a dialog if the fragment is detached; it is posted to the UI thread so
     * background callbacks can call it. The negative button does nothing beyond closing the
     * dialog.
     */
    fun showActionableAlert(
        title: String,
        body: String,
        actionText: String,
        OKListener: DialogInterface.OnClickListener,
        dismissText: String
    ) {
        val activity = this.activity ?: return
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
            builder
                .setNegativeButton(
                    dismissText
                ) { _: DialogInterface, _: Int -> }
                .setPositiveButton(
                    actionText, OKListener
                )
            builder.setTitle(title)
            builder.setMessage(body)
            builder.show()
        }
    }

    /**
     * Same pattern as showActionableAlert, with a single "Okay" button that cancels the dialog.
     */
    fun showDismissableError(title: String, body: String) {
        val activity = this.activity ?: return
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
            builder
                .setNegativeButton(
                    "Okay"
                ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            builder.setTitle(title)
            builder.setMessage(body)
            builder.show()
        }
    }

    private fun onIncidentHubChange(hub: IncidentHub?) {
        setIncidentHubNotFoundVisibility()
    }

    /**
     * Hands the new list to the adapter. When both lists hold the same messages, only rows whose
     * sender or thumbnail changed, and local messages, are redrawn; otherwise the whole list is. A new delivered message
     * scrolls to the bottom; a newly loaded thumbnail, which makes its row taller, scrolls only
     * when the list is already at the bottom.
     */
    private fun onMessagesChange(messages: List<ChatMessage?>?) {
        // Each list update counts as read, because the user is viewing the hub.
        updateLastReadTimestamp()
        val adapter = adapter ?: return
        val incoming = messages?.filterNotNull() ?: return
        val current = ArrayList(adapter.mValues)
        // Takes the greatest element by ChatMessage's natural ordering that is not a
        // LocalChatMessage, or null if every message is local.
        val newestDelivered = { list: List<ChatMessage> -> list.sortedDescending().firstOrNull { it !is LocalChatMessage } }
        val newestThumbed = { list: List<ChatMessage> -> list.sortedDescending().firstOrNull { it.thumbnailFile != null } }
        val incomingNewest = newestDelivered(incoming)
        // Example: if current's greatest delivered message is A and incoming's is a new B, the
        // lists differ and the view scrolls to the bottom.
        var scrollToBottom = incomingNewest != null && incomingNewest != newestDelivered(current)
        if (!scrollToBottom) {
            val incomingThumbed = newestThumbed(incoming)
            val thumbedChanged = incomingThumbed != null && incomingThumbed != newestThumbed(current)
            // canScrollVertically(1) is false only when no rows lie below, meaning the list is
            // already at the bottom.
            scrollToBottom = thumbedChanged && !binding.chatListView.canScrollVertically(1)
        }

        val changedIndices = ArrayList<Int>()
        var allKnown = true
        for (message in incoming) {
            // indexOf uses ChatMessage equality, so a message whose fields were updated still
            // matches its old row.
            val index = adapter.mValues.indexOf(message)
            if (index == -1) {
                allKnown = false
                break
            }
            val existing = adapter.mValues[index]
            val existingSender = existing.senderName
            val senderChanged = existingSender != message.senderName
            val thumbnail = message.thumbnailFile
            val existingThumbnail = existing.thumbnailFile
            val thumbnailChanged = if (thumbnail == null) existingThumbnail != null
                else existingThumbnail == null || thumbnail.absolutePath != existingThumbnail.absolutePath
            // A local message changes in place (pending to failed), so its row is always redrawn.
            if (senderChanged || thumbnailChanged || message is LocalChatMessage) changedIndices.add(index)
        }
        // Partial updates need the same membership both ways; a removed or added message forces a
        // full refresh.
        val partialUpdate = allKnown && adapter.mValues.all { incoming.contains(it) }
        // Replaced before notifying, so the redrawn rows bind from the new list; the indices below
        // were taken from the old one.
        adapter.mValues = CopyOnWriteArrayList(incoming)
        if (partialUpdate) {
            for (index in changedIndices) adapter.notifyItemRangeChanged(index, 1)
        } else {
            adapter.notifyDataSetChanged()
        }
        if (scrollToBottom) scrollToBottom()
    }

    /**
     * LiveData may deliver from any thread here, so the banner change is posted to the UI thread;
     * the "reconnecting" text shows only while disconnected.
     */
    private fun onWSStateChange(isConnectedRealtime: Boolean) {
        requireActivity().runOnUiThread(Runnable {
            if (isConnectedRealtime) {
                binding.xmppReconnectingText.visibility = View.GONE
            } else {
                binding.xmppReconnectingText.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Sets the hub's lastMessageRead to now and saves it through the repo; it does nothing when
     * there is no view model or no hub.
     */
    fun updateLastReadTimestamp() {
        if (viewModel != null && viewModel!!.hub.value != null) {
            val hub = viewModel!!.hub.value!!
            val resolver = viewModel!!.core.activeCommsRepo
            hub.lastMessageRead = Instant.now()
            resolver.saveIncidentHub(hub)
        }
    }
}
