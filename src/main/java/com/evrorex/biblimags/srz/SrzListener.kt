/*
 * Callbacks fired by the login pages. The OTP page passes the adapter's stored email, while the
 * email page passes the typed text.
 */
package com.evrorex.biblimags.srz

interface SrzListener {
    fun onBackRequested()
    fun onPermissionRetried()
    fun onPermissionDismissed()
    fun onHelpRequested()
    fun onEmailSubmitted(email: String)
    fun onOtpSubmitted(email: String, otp: String)
    fun onResendRequested(email: String)
}
