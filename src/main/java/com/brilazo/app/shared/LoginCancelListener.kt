/*
 * Login dialog cancel callback that lets the comms login prompt be shown again.
 */
package com.brilazo.app.shared

class LoginCancelListener(private val activity: Active911Activity) :
    LoginBannerDialogBuilder.LoginDialogListener {
    override fun callback() {
        activity.showingLogin = false
    }
}
