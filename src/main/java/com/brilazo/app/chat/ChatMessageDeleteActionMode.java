package com.brilazo.app.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.type.Active911ChatMessage;
import com.brilazo.app.shared.Active911ActionMode;
import com.brilazo.app.shared.Active911Application;

import java.util.ArrayList;

/**
 * Contextual action mode for picking chat messages to delete. mEnabled is true only between
 * onCreateActionMode and onDestroyActionMode.
 */
public class ChatMessageDeleteActionMode extends Active911ActionMode<Active911ChatMessage> {

    private String TAG = "ChatMessageDeleteActionMode";
    private AgencyChatFragment.AgencyChatAdapter mAdapter;

    public ChatMessageDeleteActionMode(Context context, AgencyChatFragment.AgencyChatAdapter adapter) {
        super(context);
        mAdapter = adapter;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.chat_message_actionview_save) {
                // show() does not block, so mode.finish() below ends the action mode before the
                // user answers. The dialog's buttons then run after onDestroyActionMode.
                new AlertDialog.Builder(mContext)
                        .setMessage(R.string.confirm_delete_chat_messages)
                        .setIcon(R.drawable.ic_trash)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The selection is copied into a separate list, so the intent
                                // holds a snapshot that later changes to the selection do not
                                // affect.
                                ArrayList<Active911ChatMessage> messageTargets = new ArrayList<>();
                                messageTargets.addAll(mSelectedItems);

                                Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
                                // The action string and extra key must match exactly what
                                // Active911ApiService looks for, or the request is ignored.
                                intent.putExtra("Active911ApiServiceAction", "Delete Chat Message");
                                // Whole parcelable message objects are sent here, not bare ids.
                                intent.putParcelableArrayListExtra("Chat Message Ids Extra", messageTargets);
                                Active911ApiService.enqueueWork(intent);
                                dialog.dismiss();
                            }})
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                clearSelected();
                                dialog.dismiss();
                            }})
                        .show();
                mode.finish();
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mEnabled = true;
        mode.setTitle("Delete Chat Messages");
        mode.getMenuInflater().inflate(R.menu.chat_message_actionview, menu);
        menu.findItem(R.id.chat_message_actionview_save).setTitle(R.string.delete);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Refresh rows so any selection state drawn during the mode is redrawn once it ends.
        mAdapter.notifyDataSetChanged();
        mEnabled = false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu was not changed.
        return false;
    }
}
