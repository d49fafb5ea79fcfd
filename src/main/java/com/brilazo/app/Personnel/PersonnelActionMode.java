/*
 * Drives the contextual action bar shown while personnel are selected: it offers a spinner of the
 * agency's assignments and, when the send item is tapped, packs the selected device ids into an
 * "Override Assignments" request. That request passes through a confirmation dialog that sets the
 * notify flag. It then goes either to Active911ApiService or, if "Create..." was chosen, to the
 * adapter's create-assignment dialog. The selected agency id must be set before the action bar is
 * created, since the spinner's list is read from it then.
 */
package com.brilazo.app.Personnel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.view.ActionMode;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.Active911Assignment;
import com.brilazo.app.shared.Active911ActionMode;
import com.brilazo.app.shared.Active911Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonnelActionMode extends Active911ActionMode<Integer> {
    private final PersonnelFragment.PersonnelAdapter mAdapter;
    /**
     * Spinner label for creating a new assignment; it also serves as the marker value of
     * mSelectedAssignmentId that sendIntent checks.
     */
    private final String mCreateAssignmentLabel = "Create...";
    private final ResultReceiver errorReceiver;
    private int mSelectedAgencyId;
    /**
     * Set only by the spinner listener, and read when one of the confirmation dialog's buttons is
     * pressed.
     */
    private String mSelectedAssignmentId;

    public PersonnelActionMode(Context context, PersonnelFragment.PersonnelAdapter adapter, ResultReceiver errorReceiver) {
        super(context);
        this.mAdapter = adapter;
        this.errorReceiver = errorReceiver;
    }

    private void createSpinnerAdapter(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.fixed_width_spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Active911Singleton singleton = Active911Singleton.getInstance();
        // The Automatic entry is appended to the list returned here, so the listener below can
        // match it like any other assignment.
        List<Active911Assignment> assignmentOptions = singleton.getAgencyAssignments(singleton.getAgency(mSelectedAgencyId));
        // Add Automatic option
        assignmentOptions.add(new Active911Assignment("0000000000000000", 0, "Automatic", "Automatically assign based on Calendar"));
        // The create label always takes position 0, ahead of the assignments; with assignments Day
        // and Night the spinner shows Create..., Day, Night, Automatic.
        adapter.add(mCreateAssignmentLabel);
        for (int i = 0; i < assignmentOptions.size(); i++) {
            adapter.add(assignmentOptions.get(i).title);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);
                // Matches by title, so when two assignments share a title the later one's id wins;
                // the create label matches no title and falls through to the else branch.
                for (int i = 0; i < assignmentOptions.size(); i++) {
                    if (assignmentOptions.get(i).title.equals(selectedItemText)) {
                        mSelectedAssignmentId = assignmentOptions.get(i).id;
                    } else if (mCreateAssignmentLabel.equals(selectedItemText)) {
                        mSelectedAssignmentId = mCreateAssignmentLabel;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        spinner.setAdapter(adapter);
    }

    private void notificationConfirmDialog(Intent intent) {
        // Both buttons send the same intent and differ only in the notify flag; closing the dialog
        // without pressing either sends nothing.
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.confirm_notify_assignment)
                .setIcon(R.drawable.ic_trash)
                .setPositiveButton(R.string.assignment_menu_notify,
                        (dialog, which) -> {
                            intent.putExtra("Notify Active911Assignment", true);
                            sendIntent(intent);
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.silent,
                        (dialog, which) -> {
                            intent.putExtra("Notify Active911Assignment", false);
                            sendIntent(intent);
                            dialog.dismiss();
                        }).show();
    }

    private void sendIntent(Intent i) {
        // The create choice hands the prepared intent, with its device ids and notify flag, to the
        // adapter instead of the service, and no assignment id is attached.
        if (mSelectedAssignmentId.equals(mCreateAssignmentLabel)) {
            mAdapter.createAssignmentDialog(i);
        } else {
            i.putExtra("Active911Assignment ID", mSelectedAssignmentId);
            Active911ApiService.enqueueWork(i);

            // mixpanel code
            HashMap<String, String> properties = new HashMap<>();
            // Reads the agency from the intent rather than the field, which onDestroyActionMode
            // may already have reset to -1 by the time a dialog button is pressed.
            int agencyId = i.getIntExtra("Agency ID", -1);
            if (agencyId > -1) {
                properties.put("agency", String.valueOf(agencyId));
            }
            Active911Singleton.getInstance().sendCustomMixpanelEvent("Alert/Personnel/Assignments/UserAssigned", properties);
            // End of Mixpanel calls
        }
    }

    public int getSelectedAgencyId() {
        return mSelectedAgencyId;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.personnel_send_assignment) {
            Intent i = new Intent(Active911Application.getInstance(), Active911ApiService.class);
            i.putExtra("Active911ApiServiceAction", "Override Assignments");
            // unpack selected items into an arraylist for intent
            ArrayList<Integer> selectedUsers = new ArrayList<>(mSelectedItems);

            // The device ids, agency and receiver are copied into the intent now, so resetting the
            // agency field when the mode ends does not change what is sent.
            i.putExtra("Device IDs", selectedUsers);
            i.putExtra("Agency ID", mSelectedAgencyId);
            i.putExtra("Result Receiver", errorReceiver);

            // create dialogue asking for confirmation of action and choice to notify
            notificationConfirmDialog(i);
            mode.finish(); // Action picked, so close the CAB
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mEnabled = true;
        // Inflate the menu for the CAB
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.personnel_select, menu);
        // Set up assignments spinner
        Spinner spinner = (Spinner) menu.findItem(R.id.menu_overlay_spinner).getActionView();
        createSpinnerAdapter(spinner);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // -1 marks no agency; the agency must be set again through setSelectedAgencyId before the
        // next action mode builds its spinner.
        mSelectedAgencyId = -1;
        // Notify the personnel adapter so the list redraws without the selection
        mAdapter.notifyDataSetChanged();
        mEnabled = false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    public void setSelectedAgencyId(int agencyId) {
        mSelectedAgencyId = agencyId;
    }
}
