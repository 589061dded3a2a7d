/*
 * Shows the permission-denied page and maps its two controls to listener callbacks. The email
 * sign-in text reports a retry, and the settings button reports a dismissal. The handler names
 * differ from the controls' names.
 */
package com.evrorex.biblimags.srz

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.biblimags.binding.LayoutSrzLoginPermissionDeniedBinding

class PermissionDeniedViewHolder(
    binding: LayoutSrzLoginPermissionDeniedBinding,
    listener: SrzListener
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.textEmailSignin.setOnClickListener { onRetryClicked(listener, it) }
        binding.btnGotoSettings.setOnClickListener { onCloseClicked(listener, it) }
    }

    private fun onRetryClicked(
        listener: SrzListener,
        @Suppress("unused") view: View
    ) {
        listener.onPermissionRetried()
    }

    private fun onCloseClicked(
        listener: SrzListener,
        @Suppress("unused") view: View
    ) {
        listener.onPermissionDismissed()
    }
}
