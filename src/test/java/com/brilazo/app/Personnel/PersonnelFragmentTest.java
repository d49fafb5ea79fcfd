package com.brilazo.app.Personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.brilazo.app.MainActivity;
import com.brilazo.app.OnStandIn;
import com.brilazo.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Personnel tab (job 20): members by agency with duty status and assignment; assigning members. */
@RunWith(RobolectricTestRunner.class)
public class PersonnelFragmentTest extends OnStandIn {
    private MainActivity main;
    private ExpandableListView list;

    @Before
    public void start() throws Exception {
        api.find("agencies", "id", 501).getAsJsonArray("capabilities").add("override_assignments");
        api.find("members", "uuid", "m-501-1001").addProperty("shift", "on");
        main = mainScreen();
        main.findViewById(R.id.personnel_view).performClick();
        // The list view and its adapter exist only once the tab's fragment has been built, so both
        // are polled; list is assigned inside the lambda and kept for rows and row.
        awaitTrue(() -> {
            list = main.findViewById(R.id.personnel_list_view);
            return list != null && list.getExpandableListAdapter() != null;
        });
    }

    /** What the list shows: "agency / assignment / member duty" for each member. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Passing no view to reuse makes the adapter build a fresh view, so the text comes
            // from its current data rather than from what is on screen.
            CharSequence agency = ((TextView) a.getGroupView(g, true, null, list).findViewById(R.id.expandable_list_header_view)).getText();
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                ViewGroup members = a.getChildView(g, c, false, null, list).findViewById(R.id.personnel_location_layout);
                CharSequence assignment = ((TextView) members.findViewById(R.id.personnel_assignment_header)).getText();
                // Starts at 1, leaving out the layout's first child, so only the member rows after
                // it are read.
                for (int i = 1; i < members.getChildCount(); i++) {
                    View row = members.getChildAt(i);
                    // Example: agency "Riverside Fire District", assignment header "Engine 1",
                    // name "Pat Rivera" and duty "On" give "Riverside Fire District / Engine 1 /
                    // Pat Rivera On".
                    out.add(agency + " / " + assignment + " / " + ((TextView) row.findViewById(R.id.expandable_list_device_name)).getText()
                            + " " + ((TextView) row.findViewById(R.id.personnel_duty_status)).getText());
                }
            }
        }
        return out;
    }

    /** The row of a member in the first agency, as the list builds it. */
    private View row(String name) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Only group 0 is searched, and the first match is returned, so a name listed under
        // several agencies, as Pat Rivera is, resolves to the first agency's row.
        for (int c = 0; c < a.getChildrenCount(0); c++) {
            ViewGroup members = a.getChildView(0, c, false, null, list).findViewById(R.id.personnel_location_layout);
            for (int i = 1; i < members.getChildCount(); i++) {
                View row = members.getChildAt(i);
                if (name.contentEquals(((TextView) row.findViewById(R.id.expandable_list_device_name)).getText())) return row;
            }
        }
        // A missing member fails the test here instead of returning null to the caller.
        throw new AssertionError("no row for " + name);
    }

    /** Selects both members of the first agency, picks "Create..." and sends without notifying, typing the title. */
    private void createAssignment(String title) throws Exception {
        // A long click on the first row's icon, then a plain click on the second, picks both
        // members.
        row("Pat Rivera").findViewById(R.id.personnel_name_icon_layout).performLongClick();
        row("Engine 1").findViewById(R.id.personnel_name_icon_layout).performClick();
        // getDeclaredField looks only at the delegate's runtime class; a missing field throws
        // NoSuchFieldException and fails the test.
        Field delegateMode = main.getDelegate().getClass().getDeclaredField("mActionMode");
        delegateMode.setAccessible(true);
        ActionMode mode = (ActionMode) delegateMode.get(main.getDelegate());
        Spinner assignments = (Spinner) mode.getMenu().findItem(R.id.menu_overlay_spinner).getActionView();
        // The listener is called directly with position 0, the "Create..." entry; no view is
        // passed.
        assignments.getOnItemSelectedListener().onItemSelected(assignments, null, 0, 0);
        Field selection = PersonnelFragment.PersonnelAdapter.class.getDeclaredField("mAssignmentActionMode");
        selection.setAccessible(true);
        ((PersonnelActionMode) selection.get(list.getExpandableListAdapter())).onActionItemClicked(mode, new RoboMenuItem(R.id.personnel_send_assignment));
        // The negative button of the latest alert dialog is the send-without-notifying choice,
        // which the first test checks as notify_users "false".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the main thread show the title dialog before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog create = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.assignment_title_box)).setText(title);
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsMembersByAgencyAndAssignsTwoToANewAssignment() throws Exception {
        // Exact equality also fixes the order: agencies, then the assignment blocks within each,
        // then the members.
        awaitTrue(() -> rows().equals(List.of(
                "Riverside Fire District / Engine 1 / Pat Rivera On",
                "Riverside Fire District / Unassigned / Engine 1 In",
                "Hillcrest Rescue / Unassigned / Ana Lopez Off",
                "Hillcrest Rescue / Unassigned / Pat Rivera Off")));
        createAssignment("Tanker 2");
        // containsAll, since other rows may still be listed; both members must now be under Tanker
        // 2, with their duty status unchanged.
        awaitTrue(() -> rows().containsAll(List.of(
                "Riverside Fire District / Tanker 2 / Engine 1 In", "Riverside Fire District / Tanker 2 / Pat Rivera On")));
        assertEquals("false", api.requests("override_assignments").get(0).get("notify_users"));
    }

    @Test
    public void anAssignmentWithoutATitleIsRefused() throws Exception {
        // A title of one space counts as missing, so the title check looks past whitespace.
        createAssignment(" ");
        // Runs the posted work so the toast has been shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.assignment_title_required), ShadowToast.getTextOfLatestToast());
        assertTrue(api.requests("override_assignments").isEmpty());
    }
}
