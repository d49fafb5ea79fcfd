/*
 * Shows channel members in a RecyclerView, narrowed by the text typed into a SearchView. Each row
 * lets the user add, change or remove that member's role on one channel. Typed text is lowercased
 * and trimmed into filterText. filter() then rebuilds filteredMembers from allMembers, tells the
 * FilterContentsListener which of three states resulted, and refreshes the list. Row taps write
 * the new ChannelRole onto the CommsMember itself, report it through RoleChangeListener, and
 * rebind that row. The constructor calls rebindSearch, and any replacement SearchView must be
 * passed to rebindSearch again so its text and listener match the current filter.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.nyota.dataObjects.ChannelRole;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.CommsMember;
import com.brilazo.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.stream.Collectors;

public final class FilterableChannelMemberListAdapter extends RecyclerView.Adapter implements SearchView.OnQueryTextListener {
    /**
     * Snapshot of the members passed to the constructor; later changes to the caller's list are
     * not seen here.
     */
    public final ArrayList<CommsMember> allMembers = new ArrayList<>();
    /**
     * Subset of allMembers currently shown, replaced by a new list on each filter() run;
     * getItemCount and onBindViewHolder read only this list.
     */
    public ArrayList<CommsMember> filteredMembers = new ArrayList<>();
    public final LayoutInflater layoutInflater;
    /**
     * Already lowercased and trimmed by onQueryTextChange; the empty default matches every name
     * because contains("") is true.
     */
    public String filterText = "";
    public final CommsChannel channel;
    public final FilterContentsListener filterListener;

    /**
     * A weak reference does not keep a discarded SearchView from being collected.
     */
    public WeakReference<SearchView> search;
    public final RoleChangeListener listener;

    /**
     * Row views are looked up once in onCreateViewHolder, while member and shouldAdd change on
     * every setData call and decide what a tap does.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public TextView memberName;
        public AppCompatImageView icon;
        public TextView currentPermission;
        public MaterialButton editPermissionButton;
        public LinearLayoutCompat editPermissionLayout;
        public CommsMember member;
        /**
         * True when the member has no role on this channel, so a tap adds them instead of opening
         * the role menu.
         */
        public boolean shouldAdd;
        public Context context;
        public RoleChangeListener listener;


        public ViewHolder(View view) {
            super(view);
        }

        /**
         * A known role shows its label and the edit button, and no role shows "Add" and hides the
         * button. Any other role string leaves the label empty and keeps the button's visibility
         * from the row's previous bind, since rows are recycled.
         */
        public void setData(CommsMember member, CommsChannel channel) {
            this.member = member;
            memberName.setText(member.name);
            memberName.setGravity(Gravity.START);
            memberName.setMaxLines(1);
            String currentRole = "";
            if (member.channelRoleForChannel(channel.id) != null) {
                switch (member.channelRoleForChannel(channel.id).role) {
                    case "listen_only":
                        editPermissionButton.setVisibility(View.VISIBLE);
                        currentRole = context.getString(R.string.listen_only);
                        
                        break;
                    case "speak_and_listen":
                        editPermissionButton.setVisibility(View.VISIBLE);
                        currentRole = context.getString(R.string.listen_and_speak);
                        
                        break;
                }
                shouldAdd = false;
            } else {
                editPermissionButton.setVisibility(View.GONE);
                currentRole = "Add";
                shouldAdd = true;
            }
            currentPermission.setText(currentRole);
            icon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Copies members into allMembers, then binds the search view, which also runs the first filter
     * so the list has rows before display.
     */
    public FilterableChannelMemberListAdapter(Context context,
                                              ArrayList<CommsMember> members,
                                              CommsChannel channel,
                                              SearchView search,
                                              RoleChangeListener listener,
                                              FilterContentsListener filterListener) {
        allMembers.addAll(members);
        this.channel = channel;
        layoutInflater = LayoutInflater.from(context);
        this.listener = listener;
        this.filterListener = filterListener;
        rebindSearch(search);
    }

    /**
     * Example: filterText "ann" keeps "Joanna" and "ANN" because each name is lowercased before
     * the contains check.
     */
    public void filter() {
        // With a listener and no members at all, only onUnfilteredEmpty fires and the method
        // returns before notifyDataSetChanged, leaving filteredMembers as it was; without a
        // listener, an empty allMembers just yields an empty filteredMembers.
        if (filterListener != null && allMembers.isEmpty()) {
            this.filterListener.onUnfilteredEmpty();
            return;
        } else {
            this.filteredMembers = allMembers
                    .stream()
                    .filter(theObj -> theObj.name.toLowerCase()
                            .contains(this.filterText))
                    .collect(Collectors.toCollection(ArrayList::new));
            // Exactly one of these two callbacks fires, chosen by whether any name matched.
            if (this.filterListener != null)
                if (filteredMembers.isEmpty()) {
                    filterListener.onEverythingFiltered();
                } else {
                    filterListener.onNonEmpty();
                }
        }
        // A whole-list refresh, because filteredMembers was replaced rather than edited in place.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.filteredMembers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        // A position beyond the current filtered list is skipped, so that row keeps its old
        // contents.
        if (position < filteredMembers.size()) {
            CommsMember point = filteredMembers.get(position);
            viewHolder.setData(point, channel);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.manage_channel_member_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.shouldAdd = false;
        viewHolder.memberName = view.findViewById(R.id.memberName);
        viewHolder.editPermissionLayout = view.findViewById(R.id.end_container);
        viewHolder.icon = view.findViewById(R.id.icon);
        viewHolder.currentPermission = view.findViewById(R.id.permission);
        viewHolder.editPermissionButton = view.findViewById(R.id.edit_permission_button);
        // One listener per created row; it reads the holder's current member and shouldAdd at tap
        // time, so it stays correct after the row is rebound to another member.
        view.findViewById(R.id.end_container).setOnClickListener(
                v -> {
                    if(viewHolder.shouldAdd) {
                        // Adding gives the member speak_and_listen on this channel directly, with
                        // no menu shown.
                        viewHolder.member.setChannelRoleForChannel(channel.id,new ChannelRole(
                                channel.id,
                                "speak_and_listen"));
                        listener.onRoleSelected(viewHolder.member, "speak_and_listen");
                        // Rebinding re-reads the member's role so the row shows its new state.
                        viewHolder.setData(viewHolder.member, channel);
                    } else {
                        PopupMenu popupMenu = new PopupMenu(
                                viewHolder.editPermissionLayout.getContext(),
                                viewHolder.editPermissionLayout);
                        popupMenu.inflate(R.menu.member_permissions_menu);
                        popupMenu.setOnMenuItemClickListener(menuItem ->{
                                    // Built and then invoked at once with a null view; only the
                                    // menu item captured from the enclosing lambda decides what it
                                    // does.
                                    View.OnClickListener onClickListener = v2 -> {
                                        if(menuItem.getItemId() == R.id.listen_only) {
                                            viewHolder.member.setChannelRoleForChannel(channel.id, new ChannelRole(
                                                    channel.id, "listen_only"));
                                            listener.onRoleSelected(viewHolder.member, "listen_only");
                                        } else if (menuItem.getItemId() == R.id.listen_and_speak) {
                                            viewHolder.member.setChannelRoleForChannel(channel.id, new ChannelRole(
                                                    channel.id, "speak_and_listen"));
                                            listener.onRoleSelected(viewHolder.member, "speak_and_listen");
                                        } else if (menuItem.getItemId() == R.id.remove_member) {
                                            // Removes only the first role entry for this channel,
                                            // then reports a null role to signal removal.
                                            for (int i = 0; i < viewHolder.member.channelRoles.size(); i++) {
                                                if(viewHolder.member.channelRoles.get(i).channelId.equals(channel.id)) {
                                                    viewHolder.member.channelRoles.remove(i);
                                                    break;
                                                }
                                            }
                                            listener.onRoleSelected(viewHolder.member, null);
                                        }
                                        viewHolder.setData(viewHolder.member, channel);
                                    };
                                    // Handled items consume the click, while any other item is
                                    // logged and returns false so the menu does not treat it as
                                    // handled.
                                    if (menuItem.getItemId() == R.id.listen_only ||
                                            menuItem.getItemId() == R.id.listen_and_speak ||
                                            menuItem.getItemId() == R.id.remove_member) {
                                        onClickListener.onClick(null);
                                        return true;
                                    } else {
                                        android.util.Log.e("FILTERABLE_CHANNEL_MEMBER_LIST_ADAPTER",
                                                "Unknown menu item " + menuItem.getTitle() +
                                                        " (id :" + menuItem.getItemId() +")");
                                    }
                                    return false;
                        });
                        Menu menu = popupMenu.getMenu();
                        MenuItem removeMemberItem = menu.findItem(R.id.remove_member);
                        CharSequence title = removeMemberItem.getTitle();
                        if (title != null) {
                            final SpannableString sString = new SpannableString(title.toString());
                            // The theme's textErrorPrimary color is used when it resolves, with
                            // error600 as the fallback; the span covers the whole title.
                            int textColor =
                                    viewHolder.context.getResources().getColor(R.color.error600, null);
                             textColor =
                                    MaterialColors.getColor(viewHolder.context, R.attr.textErrorPrimary, textColor);
                            sString.setSpan(new ForegroundColorSpan(textColor), 0, sString.length(), 0);
                            removeMemberItem.setTitle(sString);
                        }
                        popupMenu.show();
                    }
                });
        // Set before the holder is returned, so setData in onBindViewHolder and the click handler
        // can read strings, resources and theme colors.
        viewHolder.context = view.getContext();
        viewHolder.listener = listener;
        return viewHolder;
    }

    /**
     * Writes the current filterText into the new SearchView without submitting, makes this adapter
     * its text listener and re-filters, so a replacement view shows the same query and results.
     */
    public void rebindSearch(SearchView search) {
        String filterString = filterText;
        search.setQuery(filterString, false);
        search.setOnQueryTextListener(this);
        search.setQueryHint("Search");
        filter();
        this.search = new WeakReference<>(search);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.filterText = newText.toLowerCase().trim();
        filter();
        return false;
    }

    public interface FilterContentsListener {
        /** Called any time the current user text filter would filter everything from the result set provided.
         */
        void onEverythingFiltered();

        /** Called any time the current user text filter leaves something in the result set provided.
         */
        void onNonEmpty();

        /** Called any time the result set provided is empty
         */
        void onUnfilteredEmpty();
    }


}
