/*
 * Shows the email entry page. Submit passes the field's text to the listener. Back empties the
 * field, then asks the listener to go back. bind empties the field again whenever the adapter has
 * recorded a denied permission.
 */
package com.evrorex.biblimags.srz

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.biblimags.binding.LayoutSrzEnterEmailBinding

class EmailViewHolder(
    private val binding: LayoutSrzEnterEmailBinding,
    private val listener: SrzListener
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.emailInput.setText("")
        binding.imgBack.setOnClickListener { onClearClicked(it) }
        binding.btnSubmit.setOnClickListener { onSubmitClicked(it) }
    }

    private fun onClearClicked(@Suppress("unused") view: View) {
        binding.emailInput.setText("")
        listener.onBackRequested()
    }

    private fun onSubmitClicked(@Suppress("unused") view: View) {
        listener.onEmailSubmitted(binding.emailInput.text.toString())
    }

    fun bind() {
        // This holder must only be bound by SRZLoginAdapter; the cast throws if any other adapter
        // binds it.
        val adapter = bindingAdapter as SRZLoginAdapter
        if (adapter.permissionDenied) {
            binding.emailInput.setText("")
        }
    }
}
