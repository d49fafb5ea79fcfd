/*
 * Shows one agency chatroom as a list of its messages from the shared model, with a text box for
 * sending and a favorite toggle. Sends, favorite changes and history loads are queued as work on
 * Active911ApiService. Sends and favorite changes pass a ResultReceiver whose callback updates the
 * model, delivers the message over XMPP or shows a toast. While resumed, the fragment is
 * registered with the pub-sub model, so each publish reloads the messages on the UI thread.
 * onCreate must receive the chatroom argument, because onCreateView and onResume read mChatroom
 * and mAdapter directly.
 */
package com.brilazo.app.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.api.XmppSingleton;
import com.brilazo.app.databinding.FragmentAgencyChatBinding;
import com.brilazo.app.model.Active911PubSub;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911ChatMessage;
import com.brilazo.app.model.type.Active911Chatroom;
import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.util.IconUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.SmackException;

/**
 * Implements the pub-sub listener so that published chat messages trigger a reload. Registration
 * happens in onResume and removal in onPause.
 */
public class AgencyChatFragment extends Fragment implements Active911PubSub.Listener {
    /**
     * Request ids are echoed back in the result bundle under "Request ID", so
     * ChangeFavoriteReceiver can tell whether to add or remove the favorite in the model.
     */
    private static final int ADD_CHAT_FAVORITE_REQUEST_ID = 100;
    private static final int REMOVE_CHAT_FAVORITE_REQUEST_ID = 101;

    /**
     * Argument key under which the caller puts the parcelable Active911Chatroom that onCreate
     * reads.
     */
    public static final String ARG_CHATROOM = "chatroom";

    /**
     * Set once in onCreate from the arguments; later methods read it to select the messages, the
     * agency and the favorite state.
     */
    private Active911Chatroom mChatroom;

    private ListView mChatConversationView = null;
    /**
     * Built in onCreate before any view exists and reused when the view is recreated; it holds the
     * current message list and the delete selection.
     */
    private AgencyChatAdapter mAdapter;
    private FragmentAgencyChatBinding binding;

    public AgencyChatFragment() {
        // Required empty public constructor
    }

    /**
     * Static entry points used by the shared runnable and click listener classes, which reach the
     * private instance methods only through these.
     */
    public static void publishRefresh(AgencyChatFragment fragment) {
        fragment.refreshChatMessages();
    }

    public static void sendChatButtonClick(AgencyChatFragment fragment, View view) {
        fragment.onSendChatButtonClicked(view);
    }

    public static void favoriteIndicatorClick(AgencyChatFragment fragment, View view) {
        fragment.onFavoriteIndicatorClick(view);
    }

    /**
     * Handles the service result of a favorite add or remove. Result code 2 is an error with its
     * text under "Result Error", 0 is success with the request id echoed back, and other codes are
     * ignored.
     */
    public class ChangeFavoriteReceiver extends ResultReceiver {
        public ChangeFavoriteReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 2) {
                String errorMessage = resultData.getString("Result Error");

                // The user may have left the chat screen before the result came.
                if (!isAdded()) return;
                // Shown on the UI thread; the server's error text follows the localized prefix
                // directly.
                getActivity().runOnUiThread(() -> Toast.makeText(AgencyChatFragment.this.getActivity(), getString(R.string.error_favorite_change_failed) + errorMessage, Toast.LENGTH_LONG).show());
            } else if (resultCode == 0) {
                // Only the two known request ids change the model; any other id leaves the model
                // as it is, but the indicator is still redrawn.
                int requestId = resultData.getInt("Request ID");
                if (requestId == ADD_CHAT_FAVORITE_REQUEST_ID) {
                    Active911Application.getModel().addChatFavorite(mChatroom);
                } else if (requestId == REMOVE_CHAT_FAVORITE_REQUEST_ID) {
                    Active911Application.getModel().removeChatFavorite(mChatroom);
                }
                // The indicator is redrawn from the model, not from the request, so it shows what
                // the model now holds. Without a view the next onResume redraws it.
                if (getView() != null) setFavorited(Active911Application.getModel().isChatroomFavorite(mChatroom));
            }
        }
    }

    /**
     * Handles the service result of a send. On success the bundle holds a parcelable message under
     * "Chat Message Extra", which is delivered over XMPP here; on error only a toast is shown.
     */
    public class SendChatMessageReceiver extends ResultReceiver {
        public SendChatMessageReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 2) {
                final String baseError = resultData.getString("Result Error");

                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast t = Toast.makeText(AgencyChatFragment.this.getActivity(), getString(R.string.error_chat_message_failed) + baseError, Toast.LENGTH_LONG);
                        t.show();
                    }
                });
            } else if (resultCode == 0) {
                Active911ChatMessage msg = resultData.getParcelable("Chat Message Extra");
                // Stays false if any of the three caught exceptions is thrown, so a failed
                // delivery always reaches the delete branch below.
                boolean sent = false;
                try {
                    sent = XmppSingleton.getInstance().sendChatMessage(msg);
                } catch(SmackException.NotConnectedException ex) {
                    Toast t = Toast.makeText(Active911Application.getInstance(), R.string.error_chat_not_connected, Toast.LENGTH_LONG);
                    t.show();
                } catch(java.io.UnsupportedEncodingException ex) {
                    Toast t = Toast.makeText(Active911Application.getInstance(), R.string.error_chat_invalid_message, Toast.LENGTH_LONG);
                    t.show();
                } catch(java.lang.InterruptedException ex) {
                    Toast t = Toast.makeText(Active911Application.getInstance(), R.string.error_chat_not_connected, Toast.LENGTH_LONG);
                    t.show();
                }
                if (sent) {
                    HashMap<String, String> chatParams = new HashMap<>();
                    chatParams.put("agency", String.valueOf(msg.agency_id));
                    // Records a sent message as a custom analytics event tagged with the agency
                    // id; for example, agency 42 gives the parameters {agency=42}.
                    Active911Singleton.getInstance().sendCustomMixpanelEvent("Alert/Chat/GeneralChat/MessageSent", chatParams);
                } else {
                    // The message could not be delivered over XMPP, so remove it again
                    ArrayList<Active911ChatMessage> messages = new ArrayList<>();
                    messages.add(msg);
                    // The delete action takes a list, so the single message is wrapped in a
                    // one-element list under "Chat Message Ids Extra".
                    Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
                    intent.putExtra("Active911ApiServiceAction", "Delete Chat Message");
                    intent.putParcelableArrayListExtra("Chat Message Ids Extra", messages);
                    Active911ApiService.enqueueWork(intent);
                }
            }
        }
    }

    /**
     * List adapter over the chatroom's messages that also drives multi-select deletion through
     * ChatMessageDeleteActionMode. A message can be selected only while the action mode is active.
     * Users can select only their own messages unless the agency grants edit_chat.
     */
    public class AgencyChatAdapter extends BaseAdapter {
        private List<Active911ChatMessage> mChatMessages;
        private ChatMessageDeleteActionMode mDeleteActionMode;
        /**
         * True when the agency has the edit_chat capability, which lets the user delete any
         * device's messages and not just their own.
         */
        private final boolean mCanEditChat;

        public AgencyChatAdapter(List<Active911ChatMessage> messages, boolean canEditChat) {
            mChatMessages = messages;
            mDeleteActionMode = new ChatMessageDeleteActionMode(AgencyChatFragment.this.getContext(), this);
            mCanEditChat = canEditChat;
        }

        /**
         * Replaces the list reference instead of copying it; notifyDataSetChanged makes the
         * ListView rebind its rows.
         */
        public void updateMessages(List<Active911ChatMessage> messages) {
            mChatMessages = messages;
            notifyDataSetChanged();
        }

        public int getCount() {
            return mChatMessages.size();
        }

        public Object getItem(int position) {
            return mChatMessages.get(position);
        }

        /**
         * Ids are just positions, so they shift when older messages are added at the front by a
         * history load.
         */
        public long getItemId(int position) {
            return  (long)position;
        }

        /**
         * Toggles the message in the delete selection; a plain click does nothing unless a long
         * press has started the action mode.
         */
        private void onMessageClick(Active911ChatMessage item, View view) {
            if(!mDeleteActionMode.isEnabled()) {
                return;
            }

            // Same checks as the long press: another device's message needs edit_chat, and a
            // message with an empty id is refused.
            if (!mCanEditChat && (Active911Application.getMyDeviceId() != item.device_id)) {
                Toast.makeText(AgencyChatFragment.this.getContext(), R.string.error_chat_delete_permission_denied, Toast.LENGTH_SHORT).show();
                return;
            }

            if(item.id.isEmpty()) {
                Toast.makeText(AgencyChatFragment.this.getContext(), R.string.error_chat_delete_empty_id, Toast.LENGTH_SHORT).show();
                return;
            }

            if(mDeleteActionMode.isSelected(item)) {
                mDeleteActionMode.deselectItem(item);
                // The activated state is what marks a row as selected on screen.
                view.setActivated(false);
            } else {
                mDeleteActionMode.selectItem(item);
                view.setActivated(true);
            }
        }

        /**
         * Binds a row with the sender name and icon, the formatted time and text, the selection
         * state and the click handlers. Rows are recycled, so each call sets all of these to
         * replace values left from the previous message.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = ((LayoutInflater)AgencyChatFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_agency_chat_message, null);
            }

            final Active911ChatMessage item = (Active911ChatMessage)getItem(position);
            // Fallback name for when the device is unknown or has no membership in this chatroom's
            // agency; for example, device 17 shows as "Device 17".
            String name = "Device " + item.device_id;
            DbDevice.Membership membership = null;
            DbDevice person = Active911Application.getModel().getDevice(item.device_id);
            if (person != null) {
                // Membership is looked up for this chatroom's agency, since the displayed name is
                // taken from that agency's membership.
                membership = person.getMembershipByAgency(mChatroom.agencyId);
                if (membership != null) {
                    name = membership.agency_device_name;
                }

                ImageView icon = (ImageView) convertView.findViewById(R.id.list_agency_chat_icon);
                // A device with a unit gets the unit icon; otherwise the icon comes from the
                // membership, which can still be null here.
                if (person.unit != null) {
                    IconUtil.setUnitDeviceIcon(person.unit, icon);
                } else {
                    IconUtil.setDeviceIcon(membership, icon);
                }
            }
            TextView txtvUsername = convertView.findViewById(R.id.list_agency_chat_username);
            txtvUsername.setText(name);

            long now = new Date().getTime();
            long diff = item.timestamp.getTime();
            // The pattern M/d/y H:mm gives month, day, year and 24-hour time without zero-padding
            // the month, day or hour, in the default locale and time zone.
            String txt = new SimpleDateFormat("M/d/y H:mm").format(item.timestamp).toString();

            TextView txtvTimestamp = (TextView)convertView.findViewById(R.id.list_agency_chat_timestamp);
            txtvTimestamp.setText(txt);

            TextView txtvMessage = (TextView)convertView.findViewById(R.id.list_agency_chat_message);
            txtvMessage.setText(((Active911ChatMessage)getItem(position)).message);
            // Recomputed on each bind so a recycled row does not keep another message's highlight,
            // and no row stays highlighted once the action mode ends.
            convertView.setActivated(mDeleteActionMode.isEnabled() && mDeleteActionMode.isSelected(item));
            // A long press starts the delete action mode with this message selected and consumes
            // the event. Once the mode is on, it returns false and leaves the event unconsumed.
            convertView.setOnLongClickListener(view -> {
                if(!mDeleteActionMode.isEnabled()) {
                   if (!mCanEditChat && (Active911Application.getMyDeviceId() != item.device_id)) {
                        Toast.makeText(AgencyChatFragment.this.getContext(), R.string.error_chat_delete_permission_denied, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                   if(item.id.isEmpty()) {
                       Toast.makeText(AgencyChatFragment.this.getContext(), R.string.error_chat_delete_empty_id, Toast.LENGTH_SHORT).show();
                       return false;
                   }

                   ((Active911Activity)AgencyChatFragment.this.getActivity()).startSupportActionMode(mDeleteActionMode);
                   // Selected right after the mode starts, so the long-pressed message is the
                   // first one in the selection.
                   mDeleteActionMode.selectItem(item);
                   view.setActivated(true);
                   return true;
                }
                return false;
            });
            convertView.setOnClickListener(view -> onMessageClick(item, view));
            return convertView;
        }
    }


    private void onFavoriteIndicatorClick(View view) {
        onFavoriteClicked();
    }

    /**
     * Reloads the chatroom's messages from the model and marks them read by updating the unread
     * timestamp. It runs on the UI thread through the runnable that onPublish posts.
     */
    private void refreshChatMessages() {
        Active911Singleton model = Active911Application.getModel();
        List<Active911ChatMessage> messages = model.getChatMessages(mChatroom.getId());
        mAdapter.updateMessages(messages);
        model.setUnreadTimestamp(mChatroom.getId());
    }

    /**
     * Chooses remove or add from the model's current favorite state, so each click flips it. The
     * model itself changes only later, when ChangeFavoriteReceiver gets success.
     */
    private void onFavoriteClicked() {
        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        if (Active911Application.getModel().isChatroomFavorite(mChatroom)) {
            intent.putExtra("Active911ApiServiceAction", "Remove Favorite Chatroom");
            intent.putExtra("Request ID", REMOVE_CHAT_FAVORITE_REQUEST_ID);
        } else {
            intent.putExtra("Active911ApiServiceAction", "Add Favorite Chatroom");
            intent.putExtra("Request ID", ADD_CHAT_FAVORITE_REQUEST_ID);
        }
        intent.putExtra("Chat Chatroom Extra", mChatroom);
        // The receiver travels in the intent so the service can report back; new Handler() binds
        // to the calling thread's looper, which is the UI thread for a click.
        intent.putExtra("Result Receiver", new AgencyChatFragment.ChangeFavoriteReceiver(new Handler()));
        Active911ApiService.enqueueWork(intent);
    }

    private void onSendChatButtonClicked(View view) {
        final EditText chatInput = binding.chatInput;
        // Messages that are empty or contain only whitespace are rejected; otherwise the untrimmed
        // text is sent.
        if(chatInput.getText().toString().trim().length() == 0) {
            Toast t = Toast.makeText(getContext(), R.string.error_cant_send_empty_chat_message, Toast.LENGTH_LONG);
            t.show();
        } else {
            String message = chatInput.getText().toString();
            // The box is cleared before the send is queued, so a failed send does not restore the
            // text.
            chatInput.setText("");
            Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
            intent.putExtra("Active911ApiServiceAction", "Send Chat Message");
            intent.putExtra("Chat Chatroom Extra", mChatroom);
            // Sent here as a string, while the success result carries a parcelable message under
            // the same key.
            intent.putExtra("Chat Message Extra", message);
            intent.putExtra("Result Receiver", new SendChatMessageReceiver(new Handler()));
            Active911ApiService.enqueueWork(intent);
            chatInput.setEnabled(true);
        }
    }

    /**
     * Draws the favorite indicator from theme attributes: the unselected icon with no text, or the
     * selected icon with the favorite label. It needs both a view and an activity, which is why
     * the receiver checks getView and onResume calls it after the view exists.
     */
    private void setFavorited(boolean favorited) {
        TypedValue tv = new TypedValue();

        String text = "";
        // The unselected attribute is resolved first as the default; when favorited, the second
        // resolve overwrites tv.
        getActivity().getTheme().resolveAttribute(R.attr.chatFavoriteUnselected, tv, true);
        if (favorited) {
            getActivity().getTheme().resolveAttribute(R.attr.chatFavoriteSelected, tv, true);
            text = getString(R.string.favorite);
        }
        Drawable drawable = ContextCompat.getDrawable(getActivity(), tv.resourceId);

        ImageView imageView = (ImageView)getView().findViewById(R.id.favorite_indicator);
        imageView.setImageDrawable(drawable);

        TextView textView = (TextView)getView().findViewById(R.id.favorite_indicator_text);
        textView.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChatroom = getArguments().getParcelable(ARG_CHATROOM);
            // The edit permission is read once, when the fragment is created, and is fixed in the
            // adapter from then on.
            boolean canEditChat = Active911Application.getModel().getAgency(mChatroom.agencyId).hasCapability("edit_chat");
            mAdapter = new AgencyChatAdapter(Active911Application.getModel().getChatMessages(mChatroom.getId()), canEditChat);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = (FragmentAgencyChatBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_agency_chat, container, false, null);

        // The activity is cast to MainActivity and then used as an Active911Activity to mark chat
        // as the current screen.
        Active911Activity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setCurrentView(R.string.action_chat, R.id.chat_view);
        }

        binding.chatTitle.setText(mChatroom.name);

        binding.agencyName.setText(Active911Application.getModel().getAgency(mChatroom.agencyId).title);

        mChatConversationView = binding.chatConversation;
        mChatConversationView.setAdapter(mAdapter);
        // Opens on the last item, the newest message, since the list is oldest first, as the
        // history load from index 0 implies.
        mChatConversationView.setSelection(mAdapter.getCount() - 1);
        mChatConversationView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // At the very top of the list, request older messages before the first one shown
                if(firstVisibleItem == 0) {
                    // The first child's top is 0 only when the list is scrolled fully to the top,
                    // not merely when item 0 is partly visible.
                    View v = mChatConversationView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();

                    // The oldest message shown supplies the id and timestamp that tell the service
                    // where earlier history starts; an empty list sends no request.
                    if (top == 0 && mAdapter.mChatMessages.size() > 0) {
                        Active911ChatMessage item = (Active911ChatMessage)mAdapter.getItem(0);
                        String msgId = item.id;
                        Date timestamp = item.timestamp;

                        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
                        intent.putExtra("Active911ApiServiceAction", "Get Chat History");
                        intent.putExtra("Chat Chatroom Extra", mChatroom);
                        intent.putExtra("Chat UUID Extra", msgId);
                        // The timestamp is sent as epoch milliseconds.
                        intent.putExtra("Chat Timestamp Extra", timestamp.getTime());
                        Active911ApiService.enqueueWork(intent);
                    }
                }
            }
        });


        // classId 0 on both listeners selects the chat fragment's handlers: send a message and
        // toggle the favorite.
        binding.chatSendButton.setOnClickListener(new AgencyChatFragment$$ExternalSyntheticLambda1(this, 0));
        binding.favoriteIndicator.setOnClickListener(new FavoriteClickListener(this, 0));
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops publish callbacks while paused, balancing the registration in onResume.
        Active911Application.getModel().getPubSubModel().removeChatMessagesListener(this);
    }

    @Override
    public void onPublish(List subscriptionData) {
        // The subscription data is ignored and the full list is reloaded; the reload is posted to
        // the UI thread because it updates the adapter.
        getActivity().runOnUiThread(new AgencyChatFragment$$ExternalSyntheticLambda0(this, 0));
    }

    @Override
    public void onResume() {
        // Registers before loading, so publications from this point on trigger a reload. It then
        // loads the list, marks the messages read and redraws the favorite state in case it
        // changed while paused.
        super.onResume();
        Active911Singleton model = Active911Application.getModel();
        model.getPubSubModel().registerChatMessageListener(this);
        List<Active911ChatMessage> messages = model.getChatMessages(mChatroom.getId());
        mAdapter.updateMessages(messages);
        model.setUnreadTimestamp(mChatroom.getId());
        setFavorited(model.isChatroomFavorite(mChatroom));
    }
}
