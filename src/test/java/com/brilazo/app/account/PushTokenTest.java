/*
 * Checks that a rotated push token reaches the server together with the logged-in user's uuid and
 * the device's hardware id.
 */
package com.brilazo.app.account;

import static com.brilazo.app.account.Host.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new push token (job 6) reaches the API for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends Host {

    @Test
    public void aNewTokenReachesTheServerForTheLoggedInUser() throws Exception {
        logIn("pat.rivera@example.org", "hose-reel-42");
        // Waits until login has stored the uuid, so the rotation happens for a logged-in user.
        await(() -> pref("logged_in_user_uuid"));
        newToken("fcm-token-rotated");
        // A record only counts when token, uuid and hardware id all match.
        await(() -> api.all("push_tokens").stream().filter(t -> t.get("push_token").getAsString().equals("fcm-token-rotated")
                && t.get("user_uuid").getAsString().equals(pref("logged_in_user_uuid"))
                && t.get("hardware_id").getAsString().equals(pref("hardware_id"))).findFirst().orElse(null));
    }
}
