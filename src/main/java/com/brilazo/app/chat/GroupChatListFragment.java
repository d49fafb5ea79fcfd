package com.brilazo.app.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.model.Active911PubSub;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911Chatroom;
import com.brilazo.app.shared.Active911Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Shows one agency's chatrooms under three headers: favorites, up to three recent rooms, and all
 * groups. A search box above them opens a filtered results list over a dark overlay.
 */
public class GroupChatListFragment extends Fragment implements Active911PubSub.Listener {
    public static final String ARG_AGENCY_ID = "agency_id";

    /**
     * Comes from ARG_AGENCY_ID and stays 0 when no arguments were given.
     */
    private int mAgencyId;
    /**
     * Backing list of the search results adapter. It is mutated in place, so the adapter only sees
     * changes after notifyDataSetChanged.
     */
    private List<Active911Chatroom> mResults;
    private Active911Singleton mModel;

    GroupChatListAdapter mAdapter;

    private void notifyAdapterChanged() {
        mAdapter.notifyDataSetChanged();
    }

    private void onChatGroupSelected(Active911Chatroom selectedChatroom) {
        // A locked room shows an error dialog instead of opening.
        if (selectedChatroom.locked) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.error)
                    .setMessage(R.string.error_chatgroup_locked)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("chatroom", selectedChatroom);
            NavHostFragment.findNavController(GroupChatListFragment.this).navigate(R.id.navigate_to_agency_chat_fragment, bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAgencyId = getArguments().getInt(ARG_AGENCY_ID);
        }
        mModel = Active911Application.getModel();
        mResults = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_group_chat_list, container, false);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setCurrentView(R.string.action_chat, R.id.chat_view);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        Active911Singleton.getInstance().getPubSubModel().removeChatMessagesListener(this);
    }

    @Override
    public void onPublish(List items) {
        if (mAdapter != null) {
            // Pub/sub callbacks can arrive off the main thread, so the redraw is posted to the UI
            // thread.
            getActivity().runOnUiThread(this::notifyAdapterChanged);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Active911Singleton.getInstance().getPubSubModel().registerChatMessageListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.group_chat_list_view);

        // Rooms and grouping are computed once per view. Published messages redraw unread counts
        // but do not move rooms between groups.
        List<Active911Chatroom> chatrooms = mModel.getChatrooms(mAgencyId);
        ArrayList<String> groupList = new ArrayList<>();
        HashMap<String, List<Active911Chatroom>> childList = new HashMap<>();
        ArrayList<Active911Chatroom> favorites = new ArrayList<>();
        ArrayList<Active911Chatroom> recent = new ArrayList<>();

        for (Active911Chatroom chatroom : chatrooms) {
            if (mModel.isChatroomFavorite(chatroom)) {
                favorites.add(chatroom);
            }

            // Any room with a positive unread timestamp counts as recent.
            if (mModel.getUnreadTimestamp(chatroom.getId()) > 0L) {
                recent.add(chatroom);
            }
        }

        // Comparing rhs to lhs sorts newest first. For example, timestamps 100, 300, 200 become
        // 300, 200, 100.
        Collections.sort(recent, new Comparator<Active911Chatroom>() {
            @Override
            public int compare(Active911Chatroom lhs, Active911Chatroom rhs) {
                return mModel.getUnreadTimestamp(rhs.getId())
                        .compareTo(mModel.getUnreadTimestamp(lhs.getId()));
            }
        });

        String favoriteHeader = getString(R.string.chat_favorites_header);
        groupList.add(favoriteHeader);
        childList.put(favoriteHeader, favorites);

        String recentHeader = getString(R.string.recent);
        groupList.add(recentHeader);
        // Keeps at most three rooms: 5 recent rooms show the newest 3, and 0 give an empty group.
        // subList is a view backed by recent.
        childList.put(recentHeader, recent.subList(0, Math.min(recent.size(), 3)));

        String groupsHeader = getString(R.string.chat_groups_header);
        groupList.add(groupsHeader);
        // The last group holds every room, so one room can appear under all three headers.
        childList.put(groupsHeader, chatrooms);

        // The header strings double as map keys and the list order is the display order, so two
        // headers with identical text would share one child list.
        mAdapter = new GroupChatListAdapter(groupList, childList);

        TextView agencyTextView = (TextView) getView().findViewById(R.id.agency_name);
        agencyTextView.setText(mModel.getAgency(mAgencyId).title);
        expandableListView.setAdapter(mAdapter);
        expandableListView.setOnChildClickListener(mAdapter);
        expandableListView.setOnGroupClickListener(mAdapter);

        // Every group starts expanded. onGroupClick consumes clicks, so groups can never be
        // collapsed.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        final View darkOverlay = view.findViewById(R.id.dark_overlay);

        ListView resultsList = (ListView) view.findViewById(R.id.search_results);
        // Resource id 0 is never used because getView is overridden. The root of
        // list_dropdown_search_result must be a TextView for the cast below.
        ArrayAdapter resultsAdapter = new ArrayAdapter<Active911Chatroom>(getContext(), 0, mResults) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Active911Chatroom item = getItem(position);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_dropdown_search_result, null);
                }
                ((TextView) convertView).setText(item.name);
                return convertView;
            }
        };
        SearchView searchBox = (SearchView) view.findViewById(R.id.search);

        resultsList.setAdapter(resultsAdapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onChatGroupSelected(mResults.get(position));
                // Setting the query to "" fires onQueryTextChange, which clears the results and
                // drops focus.
                searchBox.setQuery("", true);
            }
        });
        searchBox.setIconified(false);


        searchBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Results are rebuilt from scratch on every change of the query text.
                mResults.clear();

                if (query.length() > 0) {
                    for (Active911Chatroom chatroom : chatrooms) {
                        // The query is quoted so it matches literally, case-insensitively,
                        // anywhere in the name. For example, "eng" matches "Engine 5".
                        if (chatroom.name.matches("(?i).*" + Pattern.quote(query) + ".*")) {
                            mResults.add(chatroom);
                        }
                    }
                } else {
                    // An empty query drops focus, and the focus listener then hides the overlay.
                    searchBox.clearFocus();
                }

                // Placeholder entry shown when nothing matches the query
                if (mResults.size() == 0 && query.length() > 0) {
                    mResults.add(new Active911Chatroom(
                        mAgencyId,
                        Active911Chatroom.ChatSubtype.AGENCY,
                        "",
                        getResources().getString(R.string.no_results),
                        true
                    ));
                }

                resultsAdapter.notifyDataSetChanged();

                return false;
            }
        });
        searchBox.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    darkOverlay.setVisibility(View.VISIBLE);
                } else {
                    // Losing focus hides the overlay and empties the results list.
                    darkOverlay.setVisibility(View.INVISIBLE);
                    mResults.clear();
                    resultsAdapter.notifyDataSetChanged();
                }
            }
        });

        // The close button is found by the framework id name. Its click clears the query without
        // submitting and drops focus.
        ImageView v = searchBox.findViewById(searchBox.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setQuery("", false);
                searchBox.clearFocus();
            }
        });
        // setIconified(false) expands the box, and clearing focus afterwards keeps the overlay
        // hidden at start.
        searchBox.clearFocus();
    }

    public class GroupChatListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
        List<String> mHeaders;
        HashMap<String, List<Active911Chatroom>> mRooms;

        public GroupChatListAdapter(List<String> headers, HashMap<String, List<Active911Chatroom>> rooms) {
            mHeaders = headers;
            mRooms = rooms;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Active911Chatroom getChild(int groupPosition, int childPosition) {
            // Header text is the map key for that group's rooms.
            return mRooms.get(getGroup(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is just the position, consistent with hasStableIds() returning false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mRooms.get(getGroup(groupPosition)).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return mHeaders.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mHeaders.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String headerText = getGroup(groupPosition);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_category_header, null);
            }

            TextView header = (TextView) convertView.findViewById(R.id.header);
            header.setText(headerText);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Active911Chatroom chatroom = getChild(groupPosition, childPosition);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated every time, so grey text and the padlock from a locked room
            // never carry over to a reused row.
            View row = inflater.inflate(R.layout.list_chatroom, null);

            TextView nameView = (TextView) row.findViewById(R.id.list_chatroom_name);
            int unreadMessages = mModel.getUnreadMessagesForRoom(chatroom);

            if (unreadMessages > 0) {
                nameView.setText(chatroom.name + " (" + unreadMessages + ")");
            } else {
                nameView.setText(chatroom.name);
            }

            if (chatroom.locked) {
                nameView.setTextColor(ContextCompat.getColor(Active911Application.getInstance().getApplicationContext(), R.color.axe_grey));
                row.findViewById(R.id.padlock).setVisibility(View.VISIBLE);
            }
            return row;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            Active911Chatroom chatroom = getChild(groupPosition, childPosition);
            onChatGroupSelected(chatroom);
            // Returning true consumes the click.
            return true;
        }

        @Override
        public boolean onGroupClick(ExpandableListView arg0, View itemView, int itemPosition, long itemId) {
            // Consuming group clicks stops the list from collapsing groups.
            return true;
        }

        /**
         * Replaces both headers and rooms together, since getChild looks rooms up by header text.
         */
        public void updateData(List<String> headers, HashMap<String, List<Active911Chatroom>> rooms) {
            mHeaders = headers;
            mRooms = rooms;
            notifyDataSetChanged();
        }
    }
}
