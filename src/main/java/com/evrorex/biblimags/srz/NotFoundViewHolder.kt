/*
 * Shows the not-found page, whose back icon only forwards to the listener's back request. The
 * listener is captured by the click lambda instead of being kept as a field.
 */
package com.evrorex.biblimags.srz

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.biblimags.binding.LayoutSrzNotFoundBinding

class NotFoundViewHolder(
    binding: LayoutSrzNotFoundBinding,
    listener: SrzListener
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.imgBack.setOnClickListener { onBackClicked(listener, it) }
    }

    private fun onBackClicked(
        listener: SrzListener,
        @Suppress("unused") view: View
    ) {
        listener.onBackRequested()
    }
}
