/*
 * Presents a multi-page settings screen in a bottom sheet stretched to full screen height, where
 * pages share one inflated binding and only change which containers are visible. setViewModel
 * binds the activity-scoped SettingsViewModel, whose observers cache agencies, refresh the current
 * page when active bridges change and mirror the disconnect notification switch. A back stack
 * holds visited pages with the shown one at the front. navigateToPage and its variants push a
 * page, let it prepare itself and pass it to setVisiblePage. onBackButton returns to the previous
 * page or, once the stack is empty, to the base page.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.EventEmitter
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.databinding.SettingsDialogFragmentBinding
import com.brilazo.app.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.color.MaterialColors
import com.google.android.material.divider.MaterialDividerItemDecoration

import java.util.ArrayDeque

class SettingsDialogFragment : BottomSheetDialogFragment() {
    /**
     * Stays null until onCreateDialog inflates the layout. ensureModelManagerAndActivity tests it
     * to tell whether a binding exists yet, while other code reads binding.
     */
    private var _binding: SettingsDialogFragmentBinding? = null
    /**
     * Reading this before onCreateDialog has assigned it throws
     * UninitializedPropertyAccessException, as with the other lateinit views below.
     */
    lateinit var binding: SettingsDialogFragmentBinding

    /**
     * Assigned by setViewModel from the activity's ViewModelProvider, so owners in the same
     * activity share one instance, and it outlives recreation of this fragment.
     */
    lateinit var model: SettingsViewModel
    /**
     * Null means the base page is showing. onBackButton then does nothing, refreshOnUIThread skips
     * its page refresh and onResume rebuilds the base page instead.
     */
    var currentPage: SettingsPage? = null
    var basePage: SettingsPage? = null
    /**
     * The three RecyclerViews whose adapters are cleared on page changes, so a new page does not
     * show the previous page's rows before it installs its own.
     */
    lateinit var listHost: RecyclerView
    lateinit var agencyNotificationsListHost: RecyclerView
    lateinit var channelManagementListHost: RecyclerView

    lateinit var titleView: TextView

    /**
     * The cached host activity, used for runOnUiThread and alert dialogs;
     * ensureModelManagerAndActivity replaces it when it is unset or not resumed.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var dialog: BottomSheetDialog
    lateinit var baseSettingsPage: BaseSettingsPage
    /**
     * The last agencies list copied from the model. It becomes null when the LiveData holds no
     * value, so the readers here fall back to an empty ArrayList.
     */
    var agencies: ArrayList<CommsAgency>? = ArrayList()
    /**
     * The front element is the page on screen: navigation calls addFirst, and after onBackButton
     * removes the current page, peekFirst yields the page to return to. For example, with
     * [Members, Channels] and Members on screen, back shows Channels again; a second back empties
     * the stack and shows the base page.
     */
    val backStack: ArrayDeque<SettingsPage> = ArrayDeque()
    /**
     * Builds the dialog and wires the views once, in a required order. The theme goes on the
     * context before inflation, ensureModelManagerAndActivity sets model and activity before
     * anything uses them, and the binding is inflated before setBasePageVisible and
     * model.refreshData run at the end.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val theme = ActiveCommsModule.getInstance()._theme
        requireContext().setTheme(theme)

        ensureModelManagerAndActivity()

        dialog = BottomSheetDialog(requireContext())
        // Once the sheet appears, its frame is resized to the display height in pixels and
        // expanded. For example, a 2400 px tall display gives a 2400 px sheet covering the screen.
        dialog.setOnShowListener { _: DialogInterface? ->
            val bottomSheetDialog = dialog

            bottomSheetDialog.findViewById<FrameLayout>(
                R.id.design_bottom_sheet
            )?.let { frameLayout ->
                val bottomSheetBehavior =
                    BottomSheetBehavior.from(frameLayout)
                val layoutParams = frameLayout.layoutParams
                val metrics = DisplayMetrics()
                requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
                val screenHeight = metrics.heightPixels
                layoutParams?.let {
                    it.height = screenHeight
                }
                frameLayout.layoutParams = layoutParams
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // Inflates through the themed context's system inflater, so the theme set above applies to
        // the views.
        _binding = SettingsDialogFragmentBinding.inflate(
            requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        )

        binding = _binding!!

        val window = dialog.window
        window!!.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.setContentView(binding.root, window.attributes)

        val behavior = dialog.behavior

        // With no collapsed stop and zero peek height, the sheet opens fully expanded and skips
        // the collapsed state when dragged down.
        behavior.skipCollapsed = true
        behavior.peekHeight = 0
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Only the release of the back key is consumed and turned into onBackButton, so back steps
        // through pages instead of closing the sheet. On the base page, with no current page,
        // onBackButton does nothing and the sheet stays open.
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent ->
            val event = event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
            if (event) {
                onBackButton()
                true
            } else {
                false
            }
        }

        isCancelable = true
        dialog.show()
        // After show, the window is set to MATCH_PARENT in both directions; copyFrom keeps the
        // other attributes the window already had.
        dialog.window!!.apply {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(this.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            setAttributes(layoutParams)
        }

        titleView = binding.settingTitle

        binding.emptyStateView.visibility = View.GONE

        listHost = binding.settingsRecyclerView
        agencyNotificationsListHost =
            binding.baseSettingsContents.agencyNotificationsRecyclerView

        channelManagementListHost =
            binding.channelManagementContainer.filterableRecyclerView

        // One divider decoration, shared by the three lists below, is 2 px thick and omitted after
        // the last item. Its colour comes from the theme's borderPrimary, with a fixed colour as
        // fallback.
        val dividerItemDecoration = MaterialDividerItemDecoration(
            requireContext(), LinearLayoutManager.VERTICAL
        )
        dividerItemDecoration.dividerThickness = 2
        val dividerColor = MaterialColors.getColor(
            requireContext(), R.attr.borderPrimary,
            requireContext().resources.getColor(R.color.battalionBlue700, null)
        )
        dividerItemDecoration.dividerColor = dividerColor
        dividerItemDecoration.isLastItemDecorated = false
        listHost.addItemDecoration(dividerItemDecoration)
        channelManagementListHost.addItemDecoration(dividerItemDecoration)
        binding.activeBridgeManagementList.bridgeList.addItemDecoration(dividerItemDecoration)
        // The header back button clears the footer before going back; navigateToPage later
        // replaces this listener with one that only calls onBackButton.
        binding.dialogBack.setOnClickListener {
            binding.settingsFooterView.visibility = View.GONE
            binding.settingsFooterView.text = ""
            onBackButton()
        }

        listHost.setLayoutManager(
            LinearLayoutManager(requireContext())
        )
        channelManagementListHost.setLayoutManager(
            LinearLayoutManager(requireContext())
        )
        // Vertical scrolling is turned off for this manager, which is given only to
        // agencyNotificationsListHost below, so that list does not scroll by itself.
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(
            requireContext()
        ) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        val orientation = resources.configuration.orientation
        // In landscape only, the marketing view is re-chained side by side. The sound waves card
        // runs from the parent's start to the text's start, the text runs from the card's end to
        // the parent's end, and both span the parent's full height. Portrait keeps the inflated
        // layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val soundWavesConstraintSet = ConstraintSet()
            soundWavesConstraintSet.clone(binding.commsMarketingView.content)
            soundWavesConstraintSet.connect(
                binding.commsMarketingView.soundWavesCard.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            soundWavesConstraintSet.connect(
                binding.commsMarketingView.soundWavesCard.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            soundWavesConstraintSet.connect(
                binding.commsMarketingView.soundWavesCard.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            soundWavesConstraintSet.connect(
                binding.commsMarketingView.soundWavesCard.id,
                ConstraintSet.END,
                binding.commsMarketingView.text.id,
                ConstraintSet.START
            )
            soundWavesConstraintSet.connect(
                binding.commsMarketingView.text.id,
                ConstraintSet.START,
                binding.commsMarketingView.soundWavesCard.id,
                ConstraintSet.END
            )
            soundWavesConstraintSet.connect(
                binding.commsMarketingView.text.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            soundWavesConstraintSet.connect(
                binding.commsMarketingView.text.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            soundWavesConstraintSet.connect(
                binding.commsMarketingView.text.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
            soundWavesConstraintSet.applyTo(binding.commsMarketingView.content)
            // The text is centred and its margins are zeroed so it fills the space beside the
            // card.
            binding.commsMarketingView.text.gravity = Gravity.CENTER

            val textLayoutParams =
                binding.commsMarketingView.text.layoutParams as ConstraintLayout.LayoutParams
            textLayoutParams.setMargins(0, 0, 0, 0)
            binding.commsMarketingView.text.layoutParams = textLayoutParams
        }

        // Plays the raw sound_waves clip from this package's resources in a loop, starting once it
        // is prepared. AUDIOFOCUS_NONE keeps the VideoView from requesting audio focus, so other
        // audio is not interrupted.
        val soundWavesUri =
            "android.resource://${requireContext().packageName}/${com.pelvivio.nyota.R.raw.sound_waves}".toUri()

        binding.commsMarketingView.soundWaves.setVideoURI(soundWavesUri)
        binding.commsMarketingView.soundWaves.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        binding.commsMarketingView.soundWaves.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = true
            binding.commsMarketingView.soundWaves.start()
        }

        // The interest button only shows an informational alert whose single button dismisses it.
        binding.commsMarketingView.commsInAppInterestButton.setOnClickListener {
            activity.runOnUiThread {
                AlertDialog.Builder(activity).apply {
                    setTitle(
                        R.string.comms_marketing_interest_alert_title
                    )
                    setMessage(
                        R.string.comms_marketing_interest_alert_message
                    )
                    setPositiveButton(
                        R.string.comms_marketing_interest_alert_ok_button
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                }.show()
            }
        }

        agencyNotificationsListHost.setLayoutManager(
            layoutManager
        )
        binding.agencyNotificationsSettingsView.layout.visibility = View.GONE
        binding.conditionalUnmutingSettingsView.layout.visibility = View.GONE
        binding.channelManagementContainer.layout.visibility = View.GONE

        val textMainColor = MaterialColors.getColor(
            requireContext(),
            R.attr.textPlaceholder,
            requireContext().resources.getColor(R.color.battalionBlue500, null)
        )
        val borderColor = MaterialColors.getColor(
            requireContext(),
            R.attr.borderPrimary,
            requireContext().resources.getColor(R.color.battalionBlue600, null)
        )

        // The search field keeps the keyboard out of fullscreen extract mode, for example in
        // landscape, and shows a search action key.
        binding.channelManagementContainer.settingsSearchBar.imeOptions =
            binding.channelManagementContainer.settingsSearchBar.imeOptions or
                EditorInfo.IME_FLAG_NO_EXTRACT_UI or
                EditorInfo.IME_FLAG_NO_FULLSCREEN or
                EditorInfo.IME_ACTION_SEARCH
        // Both lookups are null-safe: the hint colour and the search icon tint are applied only if
        // the search bar contains those inner views.
        binding.channelManagementContainer.settingsSearchBar.findViewById<EditText>(
            R.id.search_src_text
        )?.setHintTextColor(textMainColor)

        val searchIconImageView = binding.channelManagementContainer.settingsSearchBar.findViewById<ImageView>(
            R.id.search_mag_icon
        )
        searchIconImageView?.imageTintList = ColorStateList.valueOf(borderColor)

        // Gives the done button 10 dp of horizontal and 4 dp of vertical padding, converted to
        // pixels with truncation. At density 2.625 that is 26 px and 10 px.
        val scale = resources.displayMetrics.density
        val dpAsPixels = (5 * 2 * scale).toInt()
        val dpAsPixels2 = (4 * scale).toInt()
        binding.doneButton.setPadding(dpAsPixels, dpAsPixels2, dpAsPixels, dpAsPixels2)

        // Starts on the base page and asks the model to refresh its data.
        setBasePageVisible(true)
        model.refreshData()
        return dialog
    }

    /**
     * Gets the activity-scoped model and observes three of its LiveData with this fragment as
     * owner. Such observers fire only while the fragment is at least STARTED, and by then
     * onCreateDialog has set binding and listHost. It is called from onAttach and again from
     * ensureModelManagerAndActivity.
     */
    fun setViewModel() {
        val factory = SettingsViewModelFactory()
        this.model = ViewModelProvider(requireActivity(),
            factory)[SettingsViewModel::class]

        model.agencies.observe(
            this
        ) {
            agencies = model.agencies.value
        }

        model.activeBridges.observe(
            this
        ){
            refreshOnUIThread()
        }

        model.wantsDisconnectNotifications.observe(
            this
        ){
            activity.runOnUiThread {
              binding.baseSettingsContents.disconnectNotificationSwitch.isChecked = it
            }
        }
    }

    /**
     * Applies the module theme and binds the model here, so model exists before onCreateDialog
     * runs.
     */
    override fun onAttach(context: Context) {
        val theme: Int = ActiveCommsModule.getInstance()._theme
        requireContext().setTheme(theme)

        setViewModel()
        super.onAttach(context)
    }

    /**
     * Shows the done button for pages that want it and points its click at that page, replacing
     * any earlier page's handler; otherwise it hides the button.
     */
    fun checkDoneButton(page: SettingsPage) {
        if (page.shouldShowDoneButton()) {
            binding.doneButton.visibility = View.VISIBLE
            binding.doneButton.setOnClickListener {
                page.onDoneButtonClick()
            }
        } else {
            binding.doneButton.visibility = View.GONE
        }
    }

    /**
     * Asks the page for a popup menu anchored to the popup button. A null menu hides the button;
     * otherwise a click shows that menu.
     */
    fun checkPopupButton(page: SettingsPage) {
        val popupMenu = page.getPopupMenu(binding.popupMenuButton)
        if(popupMenu != null) {
            binding.popupMenuButton.visibility = View.VISIBLE
            binding.popupMenuButton.setOnClickListener {
                popupMenu.show()
            }
        } else {
            binding.popupMenuButton.visibility = View.GONE
        }
    }

    /**
     * The button closes the dialog unless another click listener is given; a cancel listener adds
     * a Cancel button.
     */
    @JvmOverloads
    fun createInfoDialog(
        title: String = "",
        subtext: String,
        buttonText: String,
        clickListener: DialogInterface.OnClickListener = DismissClickListener(),
        cancelListener: DialogInterface.OnClickListener? = null
    ) {
        // Through @JvmOverloads, Java callers also get overloads without cancelListener, without
        // clickListener, and one taking only subtext and buttonText, because defaulted parameters
        // are dropped from the end first and title last.
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(subtext)
            builder.setPositiveButton(buttonText, clickListener)
            if (cancelListener != null) builder.setNegativeButton(R.string.cancel, cancelListener)
            builder.show()
        }
    }

    /**
     * Goes back one page: the current page is dismissed and dropped from the back stack, and the
     * page before it is shown again, or the base page when none is left. It does nothing when no
     * page is current.
     */
    fun onBackButton() {
        activity.runOnUiThread {
            val page = currentPage ?: return@runOnUiThread
            // The page gets onDismiss before removal, and all three adapters are cleared so its
            // rows do not linger under the previous page.
            page.onDismiss()
            backStack.remove(page)
            listHost.setAdapter(null)
            agencyNotificationsListHost.setAdapter(null)
            channelManagementListHost.setAdapter(null)
            // After the removal, the front of the stack is the page to return to.
            val previous = backStack.peekFirst()
            if (previous == null) {
                currentPage = null
                binding.unfilteredListContainer.visibility = View.GONE
                binding.channelManagementContainer.layout.visibility = View.GONE
                binding.activeBridgeDetailScroll.visibility = View.GONE
                // An empty stack returns to the base page, and setBasePageVisible also installs a
                // fresh agency notifications adapter.
                setBasePageVisible(true)
            } else {
                // The list overload of prepareForDisplay shows a channel or agency page again with
                // the channel or agency it was opened for.
                checkPopupButton(previous)
                // The previous page gets its popup and done buttons back before it is re-prepared
                // with the cached agencies and shown.
                checkDoneButton(previous)
                previous.prepareForDisplay(agencies ?: ArrayList(), requireContext(), model)
                setVisiblePage(previous)
            }
        }
    }

    /**
     * Pushes page to the front of the back stack, resets scroll positions and adapters, and sets
     * up its popup and done buttons. It then runs prepareForDisplay on the calling thread before
     * setVisiblePage. Because the adapters are cleared first, an adapter the page installs while
     * preparing stays in place. The header back button is rebound to plain onBackButton.
     */
    fun navigateToPage(page: SettingsPage, prepareForDisplay: Runnable) {
        binding.dialogBack.setOnClickListener { onBackButton() }
        backStack.addFirst(page)
        listHost.scrollToPosition(0)
        listHost.setAdapter(null)
        agencyNotificationsListHost.setAdapter(null)
        channelManagementListHost.scrollToPosition(0)
        channelManagementListHost.setAdapter(null)
        checkPopupButton(page)
        checkDoneButton(page)
        prepareForDisplay.run()
        setVisiblePage(page)
    }

    /**
     * Opens a fresh page only when the id resolves to a channel page; other ids are silently
     * ignored. The channel is bound inside the lambda that navigateToPage runs after pushing the
     * page.
     */
    fun navigateToChannel(page: PageId, channel: CommsChannel) {
        getPageFor(page)?.let { page ->
            if(page.isChannelPage) {
                navigateToPage(page) {
                    val channelPage = page as SettingsChannelPage
                    channelPage.prepareForDisplay(channel, requireContext(), model)
                }
            }
        }
    }

    /**
     * Pushes and shows an agency page bound to agency. Unlike navigateToPage, it leaves the scroll
     * positions, the channel management adapter, the popup and done buttons, and the header back
     * listener as they were.
     */
    fun navigateToAgency(page: PageId, agency: CommsAgency) {
        getPageFor(page)?.let { page ->
            if (page.isAgencyPage) {
                backStack.addFirst(page)
                listHost.setAdapter(null)
                agencyNotificationsListHost.setAdapter(null)
                val agencyPage = page as SettingsAgencyPage
                agencyPage.prepareForDisplay(agency, requireContext(), model)
                setVisiblePage(page)
            }
        }
    }

    /**
     * Creates a new page object on every call, so no page state carries over between visits. Ids
     * without a branch return null. Each page receives the current binding through updateBinding
     * before it is returned.
     */
    fun getPageFor(id: PageId): SettingsPage? {
        val page: SettingsPage?
        when (id) {
            PageId.AgencyNotificationsSettings -> {
                page = AgencyNotificationsSettingsPage(binding, this, this, model)
            }

            PageId.ActiveBridgeManagementList -> {
                page = ActiveBridgeManagementListPage(binding, this, this, model)
            }

            PageId.ActiveBridgeManagementDetail -> {
                val threadDetailOverlay = binding.activeBridgeDetailContainer
                page = ActiveBridgeDetailPage(model, this, threadDetailOverlay)
            }

            PageId.ChannelManagementMembers -> {
                page = ChannelManagementPage(binding, this, this, model)
            }

            PageId.ChannelActivityNotifications -> {
                page = ChannelActivityNotificationsPage(model, this)
            }

            PageId.ToneDetectionNotifications -> {
                page = ToneDetectionNotificationsPage(model, this)
            }

            PageId.ToneSelection -> {
                page = ConditionalUnmutingPage(model, this)
            }

            PageId.ConditionalUnmutingChannels -> {
                page = ConditionalUnmutingChannelPage(this, this)
            }

            PageId.ChannelPermissionMembers -> {
                page = ChannelPermissionsMemberPage(model, this, binding)
            }

            PageId.SpeakingPermissionMembers -> {
                page = SpeakingPermissionsMemberPage(model, this)
            }

            PageId.SpeakingPermissionChannels -> {
                page = SpeakingPermissionPage(this, this)
            }

            PageId.ChannelManagementChannels -> {
                page = ChannelManagementChannelSelectPage(this, this)
            }

            else -> {
                return null
            }
        }
        page.updateBinding(binding)
        return page
    }

    /**
     * Records page as current, sets the title and picks one of three layouts. Filterable pages use
     * the channel management container, the bridge detail page uses its own container and scroll,
     * and any other page uses the unfiltered list. isFilterable is checked first, so it takes
     * precedence over the page id.
     */
    fun setVisiblePage(page: SettingsPage) {
        currentPage = page
        val title = page.title
        titleView.text = title

        if (page.isFilterable) {
            binding.emptyStateView.visibility = View.GONE
            binding.emptyStateView.text = ""
            binding.channelManagementContainer.layout.visibility = View.VISIBLE
            binding.activeBridgeManagementList.layout.visibility = View.GONE
            binding.activeBridgeDetailContainer.layout.visibility = View.GONE
            binding.activeBridgeDetailScroll.visibility = View.GONE
            binding.unfilteredListContainer.visibility = View.GONE
        } else if (page.id == PageId.ActiveBridgeManagementDetail) {
            binding.unfilteredListContainer.visibility = View.GONE
            binding.channelManagementContainer.layout.visibility = View.GONE
            binding.activeBridgeManagementList.layout.visibility = View.GONE
            binding.emptyStateView.visibility = View.GONE
            binding.emptyStateView.text = ""
            binding.activeBridgeDetailContainer.layout.visibility = View.VISIBLE
            binding.activeBridgeDetailScroll.visibility = View.VISIBLE
        } else {
            binding.unfilteredListContainer.visibility = View.VISIBLE
            binding.channelManagementContainer.layout.visibility = View.GONE
            // A page whose isEmpty() is true shows its emptyStateText; otherwise the empty state
            // view is hidden and cleared.
            binding.emptyStateView.visibility = if (page.isEmpty()) View.VISIBLE else View.GONE
            binding.emptyStateView.text = if (page.isEmpty()) page.emptyStateText else ""
            binding.activeBridgeDetailScroll.visibility = View.GONE
        }

        // The footer is cleared on every page switch, and the base page container is hidden last.
        binding.settingsFooterView.visibility = View.GONE
        binding.settingsFooterView.text = ""

        setBasePageVisible(false)
    }

    /**
     * Builds a new BaseSettingsPage each time, replacing the field, and prepares it from scratch
     * with the cached agencies under a fixed title.
     */
    fun showBasePageUI() {
        baseSettingsPage = BaseSettingsPage(binding, this, this, model)
        checkPopupButton(baseSettingsPage)
        checkDoneButton(baseSettingsPage)

        baseSettingsPage.prepareForDisplay(agencies ?: ArrayList(), requireContext(), model)

        titleView.text = "ActiveComms Settings"
        binding.baseSettingsContainer.visibility = View.VISIBLE
    }

    /**
     * Rebinds the model and reloads the agencies cache; onCreateDialog and onResume both call it
     * so they see current data.
     */
    fun ensureModelManagerAndActivity() {
        setViewModel()
        agencies = model.agencies.value
        // Lifecycle states are ordered, so any state below RESUMED, including DESTROYED for a
        // replaced activity, makes the fragment re-read requireActivity().
        if (!::activity.isInitialized || activity.lifecycle.currentState < Lifecycle.State.RESUMED) {
            activity = requireActivity() as AppCompatActivity
        }
        // The binding may not be inflated yet when this runs from onCreateDialog
        _binding?.let { baseSettingsPage = BaseSettingsPage(it, this, this, model) }
    }

    /**
     * Refreshes what is on screen when the fragment resumes: the current page is re-prepared with
     * the cached agencies, or the base page is rebuilt when no page is current.
     */
    override fun onResume() {
        ensureModelManagerAndActivity()
        val currentPage = this.currentPage
        if (currentPage != null) {
            currentPage.prepareForDisplay(agencies ?: ArrayList(), requireContext(), model)
        } else {
            EventEmitter<Any>()
            setBasePageVisible(true)
        }
        super.onResume()
    }

    /**
     * Sets the content view again with MATCH_PARENT height on each start, reusing the layout
     * params that the root received from setContentView in onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        val params = binding.root.layoutParams
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.setContentView(binding.root, params)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val params = view.layoutParams
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.setContentView(binding.root, params)
    }

    /**
     * Resets navigation so the next show starts on the base page. Only the current page gets
     * onDismiss; pages deeper in the back stack are dropped without it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        currentPage?.onDismiss()
        currentPage = null
        listHost.setAdapter(null)
        agencyNotificationsListHost.setAdapter(null)
        channelManagementListHost.setAdapter(null)
        refreshOnUIThread()
        backStack.clear()
    }

    /**
     * Has the current page refresh itself and, if its list has an adapter, rebinds all rows;
     * nothing happens for the main list on the base page, where currentPage is null. Clearing the
     * recycled view pool first keeps view holders built for the old data from being reused.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshOnUIThread() {
        val adapter = listHost.getAdapter()

        if (adapter != null && currentPage != null) {
            listHost.recycledViewPool.clear()
            activity.runOnUiThread {
                currentPage!!.refresh()
                adapter.notifyDataSetChanged()
            }
        } else if (currentPage != null) {
            activity.runOnUiThread {
                currentPage!!.refresh()
            }
        }

        // The agency notifications list is re-notified only while a non-base page is current.
        val agencyNotificationsAdapter = agencyNotificationsListHost.getAdapter()
        if (agencyNotificationsAdapter != null && currentPage != null) {
            agencyNotificationsListHost.recycledViewPool.clear()
            activity.runOnUiThread {
                agencyNotificationsAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Activity.runOnUiThread runs r at once when already on the UI thread, and otherwise posts it.
     */
    fun runOnUIThread(r: Runnable) {
        activity.runOnUiThread(r)
    }

    /**
     * Installs adapter on the filterable channel management list or on the plain list; null clears
     * that list.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>?, filterable: Boolean) {
        activity.runOnUiThread {
            if (filterable) channelManagementListHost.setAdapter(adapter)
            else listHost.setAdapter(adapter)
        }
    }

    /**
     * With true, a new agency notifications adapter is built and installed on the calling thread,
     * using model.getAgenciesForSettings() and this fragment as click listener. On the UI thread,
     * it then rebuilds the base page and hides the plain list and the header back button. With
     * false, it hides the base container and shows both.
     */
    fun setBasePageVisible(visibleBasePageRequest: Boolean) {
        if (visibleBasePageRequest) {
            agencyNotificationsListHost.setAdapter(
                AgencyNotificationsListAdapter(
                    requireContext(), model.getAgenciesForSettings()
                ).also {
                    it.setClickListener(this)
                })
            binding.emptyStateView.visibility = View.GONE
            binding.emptyStateView.text = ""
        }

        activity.runOnUiThread {
            // Render the base page UI if required
            if (visibleBasePageRequest) {
                showBasePageUI()
                listHost.visibility = View.GONE
                binding.dialogBack.visibility = View.GONE
                // The plain list's adapter is cleared; since this already runs on the UI thread,
                // setAdapter applies it immediately.
                setAdapter(null, false)
            } else {
                binding.baseSettingsContainer.visibility = View.GONE
                listHost.visibility = View.VISIBLE
                binding.dialogBack.visibility = View.VISIBLE
            }
        }
    }
}
