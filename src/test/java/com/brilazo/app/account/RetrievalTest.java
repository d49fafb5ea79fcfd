/*
 * Drives device-code retrieval by phone number from the activation screen. A shared helper opens
 * the retrieval screen the way the "Get my device code" button does. The tests then accept the
 * terms, enter a number and check either the return to activation with an SMS sent, or the two
 * failure dialogs that lead to dialling support.
 */
package com.brilazo.app.account;

import static com.brilazo.app.account.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.brilazo.app.R;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.mvvm.ui.retrieval.RetrievalActivity;
import com.brilazo.app.mvvm.ui.retrieval.RetrievalViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device-code retrieval by phone number (job 4), from the activation screen against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RetrievalTest extends Host {

    /** The retrieval screen as "Get my device code" opens it, its terms of service accepted. */
    private RetrievalActivity retrieval() throws Exception {
        // The retrieval screen is built from the very intent the activation screen started, so any
        // extras it passed are present.
        ActivationActivity a = show(ActivationActivity.class, null);
        click(a, R.id.registration_get_my_device_code);
        RetrievalActivity r = show(RetrievalActivity.class, nextStarted(a));
        return r;
    }

    @Test
    public void aKnownNumberGetsTheCodeBySms() throws Exception {
        RetrievalActivity r = retrieval();
        // The terms text must be on screen before the accept button is used.
        awaitScreen(r, "Terms of service: use this service only");
        click(r, R.id.accept_tos_button);
        type(r, R.id.phone_number_input, "(503) 555-0101");
        click(r, R.id.enter_button);
        Intent back = nextStarted(r);
        assertEquals(ActivationActivity.class.getName(), back.getComponent().getClassName());
        // The extra tells the activation screen a code was sent, and exactly one SMS must carry
        // code 1001-ABCD.
        assertTrue(back.getBooleanExtra(ActivationActivity.DEVICE_CODE_DETECTED_EXTRA, false));
        assertEquals(1, api.all("sms").size());
        assertTrue(api.all("sms").get(0).get("text").getAsString().contains("1001-ABCD"));
    }

    @Test
    public void aSecondFailureOffersTheSupportNumber() throws Exception {
        RetrievalActivity r = retrieval();
        click(r, R.id.accept_tos_button);
        type(r, R.id.phone_number_input, "503 555 0199");
        click(r, R.id.enter_button);
        awaitDialog(r.getString(R.string.error_invalid_phone_number_1));
        click(r, R.id.enter_button);
        // The second failure uses a different message that includes the support number; its
        // negative button starts a dial intent for the dialable form of that number.
        AlertDialog d = (AlertDialog) awaitDialog(r.getString(R.string.error_invalid_phone_number_2, RetrievalViewModel.SUPPORT_PHONE_NUMBER));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent dial = nextStarted(r);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(RetrievalViewModel.SUPPORT_PHONE_NUMBER_DIALABLE, dial.getDataString());
    }
}
