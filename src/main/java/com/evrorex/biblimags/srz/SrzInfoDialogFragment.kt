/*
 * Shows a dismissible info dialog. onCreateView inflates the layout, and onViewCreated wires the
 * close icon after the binding exists. The close icon only dismisses the dialog.
 */
package com.evrorex.biblimags.srz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.evrorex.biblimags.binding.DialogSrzInfoBinding

class SrzInfoDialogFragment : DialogFragment() {
    private lateinit var binding: DialogSrzInfoBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogSrzInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // onStart runs once the dialog's window exists. This call widens the window to full width
        // while the height still wraps the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.imgClose.setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(@Suppress("unused") view: View) {
        dismiss()
    }

    companion object {
        /**
         * JvmStatic lets Java call newInstance on the class without going through Companion.
         */
        @JvmStatic
        fun newInstance(): SrzInfoDialogFragment = SrzInfoDialogFragment()
    }
}
