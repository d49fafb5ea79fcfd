/*
 * Holds a fragment and a selector value so the guide's advance-or-close step can be attached as a
 * View click listener.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Click handler selected by classId. 0 runs the guide's next-page step; other values do nothing.
 */
public final /* synthetic */ class NewOverlayGuideFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final /* synthetic */ Fragment fragment;
    public final /* synthetic */ int classId;

    public /* synthetic */ NewOverlayGuideFragment$$ExternalSyntheticLambda0(Fragment fragment, int classId) {
        this.classId = classId;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                // The stored fragment must be a NewOverlayGuideFragment, or this cast throws.
                NewOverlayGuideFragment newOverlayGuideFragment = (NewOverlayGuideFragment) this.fragment;
                newOverlayGuideFragment.onPageFinished(newOverlayGuideFragment.currentPage);
                int page = newOverlayGuideFragment.currentPage;
                // Pages run from 1 to 5: below 5 the guide advances by one page, and on page 5 the
                // dialog is dismissed after its time is recorded.
                if (page < 5) {
                    newOverlayGuideFragment.setPage(page + 1);
                    return;
                } else {
                    newOverlayGuideFragment.dismiss();
                    return;
                }
        }
    }
}
