/*
 * Login dialog confirm callback that starts comms setup again through onLogin and records an
 * analytics event for it.
 */
package com.brilazo.app.shared

class LoginConfirmListener(private val activity: Active911Activity) :
    LoginBannerDialogBuilder.LoginDialogListener {
    override fun callback() {
        activity.onLogin()
        Active911Application.getModel().sendCustomMixpanelEvent("Comms_PW", HashMap<String?, String?>())
    }
}
