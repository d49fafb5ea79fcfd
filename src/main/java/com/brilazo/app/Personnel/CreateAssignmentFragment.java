package com.brilazo.app.Personnel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.Active911Singleton;

import java.util.HashMap;

public class CreateAssignmentFragment extends DialogFragment {
    Intent mIntent;
    ResultReceiver errorReceiver;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        if (savedInstanceState != null && mIntent == null) {
            mIntent = savedInstanceState.getParcelable("CreateAssignmentIntent");
        }
        // A recreated dialog sends errors to its recreated PersonnelFragment.
        if (savedInstanceState != null && getParentFragment() instanceof PersonnelFragment) {
            errorReceiver = ((PersonnelFragment) getParentFragment()).errorReceiver;
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the createAssignment dialog, pass in null because this is going to a
        // AlertDialog view.
        final View view = inflater.inflate(R.layout.create_assignment, null);
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                .setPositiveButton(R.string.create_assignment, (dialog, id) -> {
                    EditText editText = (EditText) view.findViewById(R.id.assignment_title_box);
                    String input = editText.getText().toString();
                    // An assignment needs a title; nothing is sent without one.
                    if (input.trim().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.assignment_title_required, Toast.LENGTH_LONG).show();
                        return;
                    }
                    mIntent.putExtra("Title", input);
                    mIntent.putExtra("Result Receiver", errorReceiver);
                    // The list refreshes with the call home the service makes once the assignment is created.
                    Active911ApiService.enqueueWork(mIntent);

                    // mixpanel code
                    HashMap<String, String> props = new HashMap<>();
                    int agencyId = mIntent.getIntExtra("Agency ID", -1);
                    if (agencyId > -1) {
                        props.put("agency", String.valueOf(agencyId));
                    }
                    Active911Singleton.getInstance().sendCustomMixpanelEvent("Alert/Personnel/Assignments/AssignmentCreated", props);

                    // End of Mixpanel calls
                })
                .setNegativeButton(R.string.cancel_create_assignment, (dialog, id) -> CreateAssignmentFragment.this.getDialog().cancel());
        // Create the AlertDialog object and return it
        Dialog d = builder.create();
        d.setTitle("Create Assignment");
        return d;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CreateAssignmentIntent", mIntent);
    }

    public void setErrorReceiver(ResultReceiver result) {
        errorReceiver = result;
    }

    public void setIntent(Intent i) {
        mIntent = i;
    }
}
