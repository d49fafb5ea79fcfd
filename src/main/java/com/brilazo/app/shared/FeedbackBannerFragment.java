/*
 * Shows one banner whose settings (type, message, duration, close button, clickability and action
 * text) live in the fragment arguments: arguments() writes them, onCreateView builds the view from
 * them and onResume reads the duration. onResume posts a removal task on a main-thread handler and
 * onPause cancels it, so the timer starts again with the full duration after each resume. The
 * click listener is kept in a field rather than the arguments, so a recreated fragment has none
 * until setOnClickListener is called again.
 */
package com.brilazo.app.shared;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brilazo.app.R;

/**
 * A coloured one-message banner placed into a container by the screen that shows it. A positive
 * duration removes it after that many ms; 0 keeps it until it is replaced, closed or removed.
 */
public class FeedbackBannerFragment extends Fragment {

    /**
     * Stored in the arguments by name() and read back with valueOf.
     */
    public enum BannerType { ERROR, SUCCESS, WARNING }

    /**
     * Keys of the argument bundle; a subclass that adds its own arguments must pick other keys.
     */
    private static final String ARG_TYPE = "banner_type";
    private static final String ARG_MESSAGE = "banner_message";
    private static final String ARG_DURATION_MS = "banner_duration_ms";
    private static final String ARG_CLOSEABLE = "banner_closeable";
    private static final String ARG_CLICKABLE = "banner_clickable";
    private static final String ARG_ACTION_TEXT = "banner_action_text";

    /**
     * Tied to the main looper, so removeSelf runs on the UI thread, where the fragment transaction
     * is made.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in onPause cancels exactly the task that onResume
     * posted.
     */
    private final Runnable mRemoveTask = this::removeSelf;
    private View.OnClickListener mOnClickListener;

    public static FeedbackBannerFragment newInstance(BannerType type, String message, int durationMs) {
        return newInstance(type, message, durationMs, false);
    }

    /**
     * @param closeable shows a close button that removes the banner at once.
     */
    public static FeedbackBannerFragment newInstance(BannerType type, String message, int durationMs, boolean closeable) {
        return newInstance(type, message, durationMs, closeable, false, null);
    }

    /**
     * @param clickable taps on the banner go to the listener given to setOnClickListener.
     * @param actionText a call to action shown under the message, or null for none.
     */
    public static FeedbackBannerFragment newInstance(BannerType type, CharSequence message, int durationMs,
                                                     boolean closeable, boolean clickable, @Nullable String actionText) {
        FeedbackBannerFragment fragment = new FeedbackBannerFragment();
        fragment.setArguments(arguments(type, message, durationMs, closeable, clickable, actionText));
        return fragment;
    }

    /** The arguments newInstance gives; subclasses build their banners with it. */
    static Bundle arguments(BannerType type, CharSequence message, int durationMs,
                            boolean closeable, boolean clickable, @Nullable String actionText) {
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type.name());
        args.putCharSequence(ARG_MESSAGE, message);
        args.putInt(ARG_DURATION_MS, durationMs);
        args.putBoolean(ARG_CLOSEABLE, closeable);
        args.putBoolean(ARG_CLICKABLE, clickable);
        args.putString(ARG_ACTION_TEXT, actionText);
        return args;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Throws if the fragment was created without arguments, so instances must come through
        // newInstance or arguments().
        Bundle args = requireArguments();
        View root = inflater.inflate(R.layout.fragment_feedback_banner, container, false);

        int colorId;
        // valueOf throws for a missing or unknown name.
        switch (BannerType.valueOf(args.getString(ARG_TYPE))) {
            case SUCCESS:
                colorId = R.color.success600;
                break;
            case WARNING:
                colorId = R.color.warningYellow;
                break;
            // Covers ERROR.
            default:
                colorId = R.color.error600;
                break;
        }
        root.setBackgroundColor(ContextCompat.getColor(root.getContext(), colorId));

        ((TextView) root.findViewById(R.id.feedback_banner_message)).setText(args.getCharSequence(ARG_MESSAGE));

        TextView action = root.findViewById(R.id.feedback_banner_action);
        String actionText = args.getString(ARG_ACTION_TEXT);
        action.setText(actionText);
        // isEmpty is true for both null and "", so either hides the action line.
        action.setVisibility(TextUtils.isEmpty(actionText) ? View.GONE : View.VISIBLE);

        View close = root.findViewById(R.id.feedback_banner_close);
        close.setVisibility(args.getBoolean(ARG_CLOSEABLE) ? View.VISIBLE : View.GONE);
        // Closing removes the banner at once, whatever duration remains.
        close.setOnClickListener(v -> removeSelf());

        // Without the clickable flag the root gets no listener, so one set with setOnClickListener
        // never runs; with it, the field is read at tap time, so it may be set after the view
        // exists.
        if (args.getBoolean(ARG_CLICKABLE)) {
            root.setOnClickListener(v -> {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            });
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: with 3000, a pause after 2000 ms cancels the task and the next resume posts a
        // fresh 3000 ms one.
        int durationMs = requireArguments().getInt(ARG_DURATION_MS);
        if (durationMs > 0) {
            mHandler.postDelayed(mRemoveTask, durationMs);
        }
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(mRemoveTask);
        super.onPause();
    }

    private void removeSelf() {
        // Removing after the state is saved would throw; in that case the banner is left in place.
        if (isAdded() && !isStateSaved()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
