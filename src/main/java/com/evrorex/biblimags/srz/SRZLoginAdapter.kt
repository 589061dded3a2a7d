/*
 * Drives a fixed five-page flow in which each position is its own view type: 0 note, 1 permission
 * denied, 2 not found, 3 email, 4 OTP. It also holds the state the email and OTP holders read on
 * bind. showPermissionDenied, the email setter, requestOtpClear and setError each notify the one
 * page that reads what they change. Assigning otpClearPending or canResend directly, or calling
 * resetResend, triggers no rebind.
 */
package com.evrorex.biblimags.srz

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.biblimags.binding.LayoutSrzEnterEmailBinding
import com.evrorex.biblimags.binding.LayoutSrzEnterOtpBinding
import com.evrorex.biblimags.binding.LayoutSrzLoginNoteBinding
import com.evrorex.biblimags.binding.LayoutSrzLoginPermissionDeniedBinding
import com.evrorex.biblimags.binding.LayoutSrzNotFoundBinding

class SRZLoginAdapter(
    private val listener: SrzListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var permissionDenied: Boolean = false
        private set

    var otpClearPending: Boolean = false

    fun showPermissionDenied(): Boolean {
        permissionDenied = true
        notifyItemChanged(3)
        return true
    }

    var email: String = ""
        set(value) {
            field = value
            notifyItemChanged(4)
        }

    var hasError: Boolean = false
        private set
    var errorMessage: String = ""
        private set

    /**
     * Read by OtpViewHolder.bind, which sets it to false through resetResend after showing the
     * resend link.
     */
    var canResend: Boolean = true

    fun requestOtpClear() {
        otpClearPending = true
        notifyItemChanged(4)
    }

    fun setError(hasError: Boolean, message: String = "") {
        this.hasError = hasError
        errorMessage = message
        notifyItemChanged(4)
    }

    fun resetResend(canResend: Boolean) {
        this.canResend = canResend
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> PermissionDeniedViewHolder(LayoutSrzLoginPermissionDeniedBinding.inflate(inflater, parent, false), listener)
            2 -> NotFoundViewHolder(LayoutSrzNotFoundBinding.inflate(inflater, parent, false), listener)
            3 -> EmailViewHolder(LayoutSrzEnterEmailBinding.inflate(inflater, parent, false), listener)
            4 -> OtpViewHolder(LayoutSrzEnterOtpBinding.inflate(inflater, parent, false), listener)
            else -> NoteViewHolder(LayoutSrzLoginNoteBinding.inflate(inflater, parent, false), listener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmailViewHolder) holder.bind()
        if (holder is OtpViewHolder) holder.bind()
    }

    override fun getItemCount(): Int = 5
    /**
     * Type equals position, so each page gets its own holder type and is never recycled into
     * another page's layout.
     */
    override fun getItemViewType(position: Int): Int = position
}
