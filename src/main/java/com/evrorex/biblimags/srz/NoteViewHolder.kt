/*
 * Wires the note page's two buttons to listener callbacks once, in init. The adapter's
 * onBindViewHolder calls nothing for this type, so a rebind never touches these listeners or the
 * page's contents.
 */
package com.evrorex.biblimags.srz

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.biblimags.binding.LayoutSrzLoginNoteBinding

/**
 * Note page: continue starts the zone check (the listener's help callback), back leaves.
 */
class NoteViewHolder(
    private val binding: LayoutSrzLoginNoteBinding,
    private val listener: SrzListener
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.btnContinue.setOnClickListener { onContinueClicked(it) }
        binding.imgBack.setOnClickListener { onBackClicked(it) }
    }

    private fun onContinueClicked(@Suppress("unused") view: View) {
        listener.onHelpRequested()
    }

    private fun onBackClicked(@Suppress("unused") view: View) {
        listener.onBackRequested()
    }
}
