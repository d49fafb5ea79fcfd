package com.brilazo.app.chat;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Click listener shared by fragments. classId 0 toggles the chat favorite. The power button of
 * MaximalOverlayFragment, which shared this class in the minified build, has its own listener there.
 */
public final class FavoriteClickListener implements View.OnClickListener {
    public final int classId;
    public final Fragment target;

    public FavoriteClickListener(Fragment target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    // Shared click listener; classId selects which fragment's handler runs
    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                AgencyChatFragment.favoriteIndicatorClick((AgencyChatFragment) this.target, view);
                return;
        }
    }
}
