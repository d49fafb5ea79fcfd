/*
 * Request body that groups string ids into three channel permission lists, nested under a
 * permissions object so the serialized form holds all three inside it.
 */
package com.pelvivio.nyota.api.requests;

import java.util.ArrayList;
import java.util.List;

public final class ReqBatchModifyChannelRoles {
    public ReqBatchModifyChannelRoles(ArrayList<String> speak_and_listen, ArrayList<String> listen_only, ArrayList<String> none) {
        // The lists are kept by reference, so later changes to them before sending appear in the
        // request.
        this.permissions = new Permissions(speak_and_listen, listen_only, none);
    }
    Permissions permissions;
    public final class Permissions {
        List<String> speak_and_listen;
        List<String> listen_only;
        List<String> none;
        public Permissions(ArrayList<String> speak_and_listen, ArrayList<String> listen_only, ArrayList<String> none) {
            this.speak_and_listen = speak_and_listen;
            this.listen_only = listen_only;
            this.none = none;
        }
    }
}
