/*
 * Runs one of two actions on a target chosen by taskId: id 0 reloads an ActiveCommsRepo's data,
 * and any other id requests a new layout pass for a TextInputLayout's edit text.
 */
package com.pelvivio.nyota;

import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Runnable that performs one of several small actions, selected by its task id.
 */
public final class ActionRunnable implements Runnable {
    private final int taskId;
    private final Object target;
    public ActionRunnable(Object target, int taskId) {
        this.taskId = taskId; this.target = target;
    }

    @Override
    public void run() {
        switch (this.taskId) {
            case 0:
                ((ActiveCommsRepo) this.target).reloadData();
                break;
            // The target must be a TextInputLayout here, or the cast throws.
            default:
                ((TextInputLayout) this.target).getEditText().requestLayout();
        }
    }
};
