package com.brilazo.app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.model.Active911PubSub;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.shared.Active911Application;

import java.util.List;

/**
 * Lists the agencies that have chat. Unread counts are redrawn while the fragment is resumed, both
 * when chat messages are published and when the "chat_previous_read_time" preference changes.
 */
public class AgencyChatListFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, Active911PubSub.Listener {

    public static String TAG = "AgencyChatListFragment";

    private ChatListAdapter mListAdapter;

    private void notifyChatListChanged() {
        mListAdapter.notifyDataSetChanged();
    }

    public void navigateToGroupChatListFragment(int agencyId) {
        Bundle bundle = new Bundle();
        bundle.putInt("agency_id", agencyId);
        NavHostFragment.findNavController(this).navigate(R.id.navigate_to_group_chat_list_fragment, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_agency_chat_list, container, false);

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setCurrentView(R.string.action_chat, R.id.chat_view);
        }

        ListView listView = (ListView) result.findViewById(R.id.agency_chat_list_view);
        // The agency list is read once per view creation. Later notifications only redraw rows, so
        // they refresh unread counts but never add or remove agencies.
        List<DbAgency> agencies = Active911Application.getModel().getCapableAgencies("chat");
        mListAdapter = new ChatListAdapter(agencies);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(mListAdapter);

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both listeners are removed here and added again in onResume, so updates only arrive
        // while the fragment is visible. The two methods must stay paired.
        PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance()).unregisterOnSharedPreferenceChangeListener(this);
        Active911Singleton.getInstance().getPubSubModel().removeChatMessagesListener(this);
    }

    @Override
    public void onPublish(List items) {
        if (mListAdapter != null) {
            // Pub/sub callbacks can arrive off the main thread, and adapter changes must be posted
            // to the UI thread.
            this.getActivity().runOnUiThread(() -> {
                mListAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance()).registerOnSharedPreferenceChangeListener(this);
        Active911Singleton.getInstance().getPubSubModel().registerChatMessageListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The pattern has no regex metacharacters, so this is an exact match on the whole key.
        if (key.matches("chat_previous_read_time") && mListAdapter != null) {
            this.getActivity().runOnUiThread(this::notifyChatListChanged);
        }
    }

    public class ChatListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final List<DbAgency> mAgencies;

        public ChatListAdapter(List<DbAgency> agencies){
            this.mAgencies = agencies;
        }

        @Override
        public int getCount() {
            return mAgencies.size();
        }

        @Override
        public DbAgency getItem(int position) {
            return mAgencies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the agency id, not the list position.
            return getItem(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_agency_chatroom, null);
            }

            DbAgency chatroom = getItem(position);

            // The unread count is queried on every bind, which is why a notify alone is enough to
            // refresh it.
            int unreadMessages = Active911Application.getModel().getUnreadMessagesForAgency(chatroom);
            TextView nameView = (TextView) row.findViewById(R.id.list_agency_chatroom_name);
            // For example, title "County" with 4 unread gives "County Chat (4)", and with 0 unread
            // gives "County Chat".
            nameView.setText(chatroom.title + " Chat" + ((unreadMessages > 0) ? " (" + unreadMessages + ")" : ""));

            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            DbAgency agency = getItem(position);
            // The agency id travels under "agency_id", the key GroupChatListFragment reads as
            // ARG_AGENCY_ID.
            navigateToGroupChatListFragment(agency.id);
        }
    }
}
