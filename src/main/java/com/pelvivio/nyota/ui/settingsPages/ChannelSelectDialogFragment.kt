/*
 * Shows a bottom sheet listing the channels the user can join, backed by a RadioOverlayViewModel
 * scoped to the activity. onAttach and onResume fetch that view model and register observers:
 * channelsCanJoin feeds refreshChannels, and overlayVisible turning false dismisses the sheet.
 * setupView needs both the binding and the view model. It is called from onAttach, where the
 * binding is still null so it returns at once, and again from onCreateDialog once the binding is
 * inflated. Closing dismisses the sheet and may navigate back to the maximal overlay.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.databinding.ChannelSelectDialogBinding
import com.pelvivio.nyota.overlay.ExpandedState
import com.pelvivio.nyota.overlay.MaximalOverlayFragment
import com.pelvivio.nyota.overlay.RadioOverlayViewModel
import com.pelvivio.nyota.overlay.RadioOverlayViewModelFactory
import com.pelvivio.nyota.ui.ChannelSelectListAdapter
import com.brilazo.app.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ChannelSelectDialogFragment : BottomSheetDialogFragment()
{
    var binding: ChannelSelectDialogBinding? = null
    @JvmField var listener: RadioOverlayViewModel? = null
    @JvmField var viewModel: RadioOverlayViewModel? = null

    /**
     * Dismisses first, then reopens MaximalOverlayFragment through the view model's navigator only
     * when expandedState says the maximal overlay was showing; otherwise closing just removes the
     * sheet.
     */
    fun handleNavigationOnClose() {
        dismiss()
        val expanded = viewModel!!.expandedState
        if (expanded == ExpandedState.MaximalOverlayFragment) {
            viewModel!!.navigator.navigateTo(
                MaximalOverlayFragment(),
                parentFragmentManager, "MaximalOverlayFragment")
        }
    }

    override fun onAttach(contextr: Context) {
        // The theme from ActiveCommsModule is applied before super.onAttach, and viewModel is
        // fetched here so the later setupView call from onCreateDialog finds it set.
        val ncontext = ActiveCommsModule.getInstance()._theme
        requireContext().setTheme(ncontext)
        setViewModel()
        super.onAttach(contextr)
        setupView()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ncontext = ActiveCommsModule.getInstance()._theme
        requireContext().setTheme(ncontext)

        val bottomSheet = BottomSheetDialog(
            requireContext())

        val root = layoutInflater.inflate(R.layout.channel_select_dialog, null, false)



        this.binding = ChannelSelectDialogBinding.bind(root)

        // Back presses and touches outside do not cancel the sheet, so closeButton is the way out.
        bottomSheet.setCancelable(false)
        val win = bottomSheet.window


        val layoutParams: WindowManager.LayoutParams = win!!.getAttributes()
        bottomSheet.setContentView(this.binding!!.getRoot(), layoutParams)
        bottomSheet.behavior.isDraggable = true;
        // With collapsed skipped, the sheet opens fully expanded and a drag down hides it instead
        // of stopping at a peek height.
        bottomSheet.behavior.setSkipCollapsed(true);
        bottomSheet.behavior.setFitToContents(true)
        val b = bottomSheet.behavior
        b.setShouldRemoveExpandedCorners(false)
        b.state = BottomSheetBehavior.STATE_EXPANDED
        // The binding now exists and viewModel was set in onAttach, so this call is the one that
        // actually wires the list.
        setupView()
        return bottomSheet
    }

    override fun onDetach() {
        // setViewModel only fetches when the field is null, so clearing it makes the next attach
        // fetch it again.
        viewModel = null
        super.onDetach()
    }

    override fun onResume() {
        setViewModel()
        super.onResume()
    }

    /**
     * Ignores calls that arrive before the binding or adapter exist, or with a null list. It sorts
     * a copy so the observed list keeps its own order. Example: an unpinned "Alpha" agency channel
     * sorts after a pinned "Zulu" one, and among equal pin states "alpha" precedes "Beta" because
     * case is ignored, then channel names break ties.
     */
    fun refreshChannels(obj: List<CommsChannel>?) {

        if (binding == null) return
        if (obj == null) return
        val view = (binding!!.channelListRecylerView.adapter as ChannelSelectListAdapter?) ?: return
        val copy = ArrayList(obj)
        // Pinned channels first, then by agency name and channel name, ignoring case
        copy.sortWith(Comparator<CommsChannel>{ channel: CommsChannel, channel1: CommsChannel ->
            if (channel.isPinned && !channel1.isPinned) return@Comparator -1
            if (channel1.isPinned && ! channel.isPinned ) return@Comparator 1
            return@Comparator 0
        }.thenComparing(Comparator{ channel: CommsChannel, channel1: CommsChannel ->
            channel.agencyName.compareTo(channel1.agencyName,true)
        }).thenComparing(Comparator{ channel: CommsChannel, channel1: CommsChannel ->
            channel.name.compareTo(channel1.name,true)
        }))
        // This fixed entry is inserted after sorting, so it always heads the list above even
        // pinned channels.
        copy.add(0,CommsChannel("","NONE")    )
        view.channels = ArrayList<CommsChannel>(copy)
        view.notifyDataSetChanged()

    }


    fun setViewModel() {

        if (viewModel == null) {

             // Scoped to the activity, so this instance is shared with other fragments of the same
             // activity.
             viewModel = ViewModelProvider(requireActivity(),
                           RadioOverlayViewModelFactory()).get(RadioOverlayViewModel::class)
        }
        viewModel!!.channelsCanJoin.observe(
            this,
            this::refreshChannels
        )
        viewModel!!.overlayVisible.observe(this) {
            aBoolean: Boolean ->
            if (!aBoolean) this@ChannelSelectDialogFragment.dismiss()
        }

    }

    /**
     * Returns quietly if either the binding or the view model is missing. Each run builds a fresh
     * adapter with this fragment as its listener.
     */
    fun setupView() {

        val localBinding = binding ?: return
        val localViewModel = viewModel ?: return
        val context = requireActivity()

        localBinding.closeButton.setOnClickListener {
            this@ChannelSelectDialogFragment.handleNavigationOnClose()
        }


        localBinding.channelListRecylerView.setLayoutManager(LinearLayoutManager(context))
        val view = ChannelSelectListAdapter(context)
        view.listener = this
        localBinding.channelListRecylerView.setAdapter(view as RecyclerView.Adapter<*>?)

        // Reloads the channels on a new background thread on every setupView call; the refreshed
        // list arrives through channelsCanJoin.
        localViewModel.core.let{ ACITVECOMMS ->
            Thread { ACITVECOMMS.repo.reloadData() }.start()
        }
        // Shows whatever list is cached right now, so the sheet is not empty while the background
        // reload runs.
        refreshChannels(localViewModel.channelsCanJoin.value)
    }

}
