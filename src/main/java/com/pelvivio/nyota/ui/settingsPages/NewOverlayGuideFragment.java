/*
 * Runs a five-page guide inside an expanded, dimmed bottom-sheet dialog and reports how long the
 * user spent on each page. currentPageStart marks when the current page began. onPageFinished
 * stores the elapsed milliseconds for that page in timeOnPages, restarts the clock, and runs
 * before every page change or close. setPage swaps the image, title, body and indicator for a page
 * and labels the next button. On dismiss, the timings and the last page reached are sent as one
 * analytics event.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;

import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.MixpanelAnalyticsListener;
import com.pelvivio.nyota.databinding.NewOverlayGuideFragmentBinding;
import com.brilazo.app.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NewOverlayGuideFragment extends DialogFragment {

    /**
     * A 1-based page number; setPage and onPageFinished index arrays with currentPage - 1, so only
     * 1 to 5 are valid.
     */
    public int currentPage = 1;
    /**
     * Milliseconds spent on pages 1 to 5, by index; a page never reached stays 0.
     */
    public final long[] timeOnPages = new long[5];
    public long currentPageStart;

    public NewOverlayGuideFragmentBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int theme = ActiveCommsModule.getInstance()._theme;
        // The theme is applied to the context before the dialog and its views are built from it.
        requireContext().setTheme(theme);
        final BottomSheetDialog fragmentBottomSheetDialog = new BottomSheetDialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar);
        fragmentBottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        fragmentBottomSheetDialog.getWindow().setDimAmount(0.5F);
        fragmentBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View root = LayoutInflater.from(requireContext()).inflate(R.layout.new_overlay_guide_fragment, null);
        binding = NewOverlayGuideFragmentBinding.bind(root);

        // In landscape the image is pinned to the left and the text to its right, each spanning
        // the full height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ConstraintSet set = new ConstraintSet();
            set.clone(binding.content);
            set.connect(binding.pageImage.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(binding.pageImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(binding.pageImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(binding.pageImage.getId(), ConstraintSet.END, binding.pageText.getId(), ConstraintSet.START);

            set.connect(binding.pageText.getId(), ConstraintSet.START, binding.pageImage.getId(), ConstraintSet.END);
            set.connect(binding.pageText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(binding.pageText.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(binding.pageText.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.applyTo(binding.content);
            binding.content.setConstraintSet(null);
            binding.content.requestLayout();
        }
        // Records time on the current page, then advances; on page 5 it closes the guide instead.
        binding.navigateNext.setOnClickListener(view -> {
            onPageFinished(currentPage);
            if (currentPage < 5) {
                setPage(currentPage + 1);
            } else {
                NewOverlayGuideFragment.this.dismiss();
            }
        });
        // Records the current page's time before closing, so onDismiss finds it nonzero and does
        // not record it again.
        binding.closeButton.setOnClickListener(view -> {
            onPageFinished(currentPage);
            dismiss();
        });
        fragmentBottomSheetDialog.setContentView(binding.getRoot());
        fragmentBottomSheetDialog.show();
        // Timing starts only after the first page is shown.
        setPage(1);
        currentPageStart = new Date().getTime();
        return fragmentBottomSheetDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        int lastSlide = currentPage;
        // Closing by other means, such as back or a swipe, has not recorded the current page yet,
        // so it is recorded here; a page already recorded keeps its value.
        if (timeOnPages[currentPage - 1] == 0) {
            onPageFinished(currentPage);
        }
        MixpanelAnalyticsListener analyticsListener = ActiveCommsModule.getInstance().analyticsListener;
        HashMap<String, String> properties = new HashMap<>();
        // Seconds with two decimals in the US locale, so the decimal mark is a point; for example
        // 4500 ms becomes "4.50".
        properties.put("Time to complete",
                String.format(Locale.US, "%.2f", Arrays.stream(timeOnPages).sum() / 1000.0));
        // One property per slide, with unvisited slides reported as "0.00".
        for (int i = 0; i < timeOnPages.length; i++) {
            properties.put("Time on Slide " + (i + 1), String.format(Locale.US, "%.2f", timeOnPages[i] / 1000.0));
        }
        properties.put("Last Slide viewed", String.valueOf(lastSlide));
        analyticsListener.sendCustomEvent("Comms/ROIP/Interface/OverlaySlideshow", properties, null);
        super.onDismiss(dialog);
    }

    /**
     * Overwrites rather than adds, which fits forward-only navigation where each page is finished
     * once. Example: a page entered at 10,000 ms and finished at 14,500 ms stores 4500 at index
     * page - 1.
     */
    public void onPageFinished(int currentPage) {
        long currentPageTime = new Date().getTime() - currentPageStart;
        timeOnPages[currentPage - 1] = currentPageTime;
        currentPageStart = new Date().getTime();
    }

    /**
     * Indexed by page - 1, so it must stay the same length as pageTitlesResources and timeOnPages.
     */
    public final int[] pageImageResources = new int[] {
            R.drawable.new_overlay_guide_page_1,
            R.drawable.new_overlay_guide_page_2,
            R.drawable.new_overlay_guide_page_3,
            R.drawable.new_overlay_guide_page_4,
            R.drawable.new_overlay_guide_page_5
    };

    public final int[] pageTitlesResources = new int[] {
            R.string.overlay_guide_page_1_title,
            R.string.overlay_guide_page_2_title,
            R.string.overlay_guide_page_3_title,
            R.string.overlay_guide_page_4_title,
            R.string.overlay_guide_page_5_title,
    };

    /**
     * The button reads start on page 1, finish on page 5 and next in between; a page outside 1 to
     * 5 throws when the arrays are indexed.
     */
    public void setPage(int page) {
        currentPage = page;
        binding.pageImage.setImageResource(pageImageResources[currentPage - 1]);
        binding.pageTitle.setText(pageTitlesResources[currentPage - 1]);
        binding.pageBody.setPage(page);
        binding.pageIndicator.setPage(currentPage);
        if (currentPage == 5) {
            binding.navigateNext.setText(R.string.finish);
        } else if (currentPage == 1){
            binding.navigateNext.setText(R.string.start);
        } else {
            binding.navigateNext.setText(R.string.next);
        }
    }

}
