/*
 * Base RecyclerView row holder for chat messages: it keeps the shared header, bubble and row
 * views, and setItem lays a message out in a fixed order. setItem stores the message and fragment
 * in mItem and mClickListener, then picks sent or received styling. It fills either media metadata
 * or text through overridable hooks, shows the status row only for local messages, and finally
 * calls setProgressBar. Subclasses fill in the hooks and read mItem and mClickListener from their
 * click handlers, so those fields hold whatever setItem last bound to this recycled row.
 */
package com.pelvivio.nyota.ui.incidentHub.viewHolders;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.nyota.dataObjects.ChatMessage;
import com.pelvivio.nyota.dataObjects.LocalChatMessage;
import com.pelvivio.nyota.databinding.ChatMessageHeaderBinding;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment;
import com.brilazo.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ChatMessageViewHolder extends RecyclerView.ViewHolder {
	public final TextView messageDate;
	public final TextView messageSender;
	public final ImageView messageBubbleBackground;
	public final LinearLayoutCompat messageRow;
	public final LinearLayoutCompat messageBox;
	public final SimpleDateFormat dateFormat;
	public final Context context;

	/**
	 * Whether a row shows a message this user sent or one they received.
	 */
	public enum MessageType { SENT, RECEIVED }

	/**
	 * Header views come from the header binding; the styling methods check the bubble, row and box
	 * views for null before using them.
	 */
	public ChatMessageViewHolder(View itemView, SimpleDateFormat dateFormat, TextView statusRow, LinearLayoutCompat messageRow, LinearLayoutCompat messageBox,
	                             ImageView messageBubbleBackground, ChatMessageHeaderBinding chatMessageHeader) {
		super(itemView);

		this.messageBox             = messageBox;
		this.messageRow             = messageRow;
		this.messageDate            = chatMessageHeader.messageDate;
		this.messageSender          = chatMessageHeader.messageSender;
		this.messageBubbleBackground = messageBubbleBackground;
		this.statusRow              = statusRow;
		this.dateFormat             = dateFormat;

		// The context comes from the root view, and subclasses use it to resolve colour resources.
		this.context = itemView.getRootView()
		                       .getContext();
	}

	/**
	 * Loads the drawable through ResourcesCompat with the view's own theme, so theme attributes
	 * inside the drawable resolve for that view.
	 */
	public static void setImageToDrawable(ImageView imageView, int resource_id) {
		final Resources resources = imageView.getResources();
		final Resources.Theme theme = imageView.getContext()
		                                       .getTheme();

		imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, resource_id, theme));
	}

	public ChatMessage mItem;
	public IncidentHubFragment mClickListener;
	public TextView statusRow;

	/**
	 * Formats the message timestamp, an Instant turned into a Date, with the shared dateFormat;
	 * rows without a date view are skipped, and mItem must already be set.
	 */
	public final void setChatMessageUI() {
		if (messageDate != null) {
			final Date tempDate = Date.from(mItem.timestamp());
			messageDate.setText(dateFormat.format(tempDate));
		}
	}

	/**
	 * Runs on each bind, and later steps read mItem, so it is assigned first; setProgressBar runs
	 * last, after the text or metadata is in place.
	 */
	public void setItem(final ChatMessage item, final String myId, final IncidentHubFragment clickListener) {
		mItem          = item;
		mClickListener = clickListener;

		// Local (not yet delivered) messages and messages from this user count as sent
		final MessageType messageType = (item instanceof LocalChatMessage || item.senderId.equals(myId)) ? MessageType.SENT : MessageType.RECEIVED;
		// For example, a delivered message whose senderId equals myId is styled as sent, while one
		// from another sender is received and shows its senderName.
		if (messageType == MessageType.SENT) {
			setSentMessageUI();
		} else {
			setReceivedMessageUI();
		}

		if (mItem.isRichMediaMessage()) {
			setMediaMetadata();
		} else {
			setText();
		}

		/*
			Handle if message is a LocalChatMessage
		 */
		if (mItem instanceof LocalChatMessage) {
			statusRow.setVisibility(View.VISIBLE);
		} else {
			statusRow.setVisibility(View.GONE);
		}

		setProgressBar();
	}

	/**
	 * Hooks are empty here and subclasses override the ones their row has, so a text row ignores
	 * setMediaMetadata and a media row ignores setText.
	 */
	public void setProgressBar() {}

	public void setText() {}

	public void setMediaMetadata() {}

	public void setReceivedMessageUI() {
		// A missing layout view aborts before setChatMessageUI, so on such rows the date is left
		// unset too.
		if (messageRow == null || messageBox == null) {
			return;
		}

		if (messageBubbleBackground == null) {
			return;
		}

		if (messageSender == null) {
			return;
		}

		setChatMessageUI();

		setImageToDrawable(messageBubbleBackground, R.drawable.message_bubble_battblue);
		// Scale 1 draws the bubble image unmirrored, and sent rows use -1 to flip it; the value is
		// set on every bind because the row is recycled.
		messageBubbleBackground.setScaleX(1f);
		messageRow.setGravity(Gravity.START);
		messageBox.setGravity(Gravity.START);

		messageSender.setText(mItem.senderName);
		messageSender.setVisibility(View.VISIBLE);

		// New wrap-content params replace the box's old ones each time; the right margin of 66
		// pixels keeps received bubbles off the far edge, and sent rows use the same margin on the
		// left.
		final LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int l = 0;
		final int r = 66;

		params.setMargins(l, 0, r, 0);

		messageBox.setLayoutParams(params);
	}

	public void setSentMessageUI() {
		// The sender is hidden and the date set before the early returns below, so rows that skip
		// bubble styling still get both.
		if (messageSender != null) {
			messageSender.setVisibility(View.GONE);
		}

		setChatMessageUI();

		// A failed local rich media message stops here and leaves the bubble, gravity and margins
		// as they already are.
		if (mItem.isRichMediaMessage() && ((mItem instanceof LocalChatMessage) && ((LocalChatMessage)mItem).getState() == LocalChatMessage.State.FAILED)) {
			return;
		}

		if (messageBubbleBackground == null) {
			return;
		}

		if (messageRow == null || messageBox == null) {
			return;
		}

		// Sent rich media rows use the two-colour bubble, and sent text rows use the single-colour
		// one.
		final int resource_id =  mItem.isRichMediaMessage()? R.drawable.message_bubble_battblue_honorgold : R.drawable.message_bubble_honorgold;
		setImageToDrawable(messageBubbleBackground, resource_id);
		messageBubbleBackground.setScaleX(-1f);
		messageRow.setGravity(Gravity.END);
		messageBox.setGravity(Gravity.END);

		final LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final int l = 66;
		final int r = 0;
		params.setMargins(l, 0, r, 0);

		messageBox.setLayoutParams(params);
	}
}
