package com.evrorex.biblimags.srz

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.biblimags.binding.LayoutSrzLoginNoteBinding

/**
 * Note page; its continue button reuses the back callback rather than a separate one.
 */
class NoteViewHolder(
    private val binding: LayoutSrzLoginNoteBinding,
    private val listener: SrzListener
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.continueButton.setOnClickListener { onContinueClicked(it) }
        binding.helpButton.setOnClickListener { onHelpClicked(it) }
    }

    /**
     * Continue is reported as a back request, so the listener cannot tell the two apart.
     */
    private fun onContinueClicked(@Suppress("unused") view: View) {
        listener.onBackRequested()
    }

    private fun onHelpClicked(@Suppress("unused") view: View) {
        listener.onHelpRequested()
    }
}
