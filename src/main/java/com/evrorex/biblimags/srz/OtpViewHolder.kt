/*
 * Runs the OTP entry page. Verify and resend send the adapter's stored email to the listener. A
 * two-minute CountDownTimer keeps the resend link hidden between attempts. Each bind reads state
 * from SRZLoginAdapter: a pending clear empties the code field, and canResend and hasError pick
 * whether the link or the countdown label shows. While hasError is set, the label shows the error
 * text and no countdown runs.
 */
package com.evrorex.biblimags.srz

import android.os.CountDownTimer
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrorex.biblimags.R
import com.evrorex.biblimags.binding.LayoutSrzEnterOtpBinding
import java.util.concurrent.TimeUnit

class OtpViewHolder(
    private val binding: LayoutSrzEnterOtpBinding,
    private val listener: SrzListener
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Kept so that starting a new countdown cancels the previous one; otherwise two timers would
     * write the same label.
     */
    private var timer: CountDownTimer? = null
    /**
     * 2 * 60 * 1000 = 120000 ms, so the countdown starts at 2:00.
     */
    private val timeoutMillis = 2 * 60 * 1000L

    init {
        val resendText = SpannableString(binding.root.context.getString(R.string.resend_otp_new))
        resendText.setSpan(UnderlineSpan(), 0, resendText.length, 0)
        binding.resendOtp.text = resendText

        binding.imgBack.setOnClickListener { onBackClicked(it) }
        binding.btnVerify.setOnClickListener { onVerifyClicked(it) }
        binding.resendOtp.setOnClickListener { onResendClicked(it) }
    }

    private fun onBackClicked(@Suppress("unused") view: View) {
        listener.onBackRequested()
    }

    private fun onVerifyClicked(@Suppress("unused") view: View) {
        val adapter = bindingAdapter as SRZLoginAdapter
        listener.onOtpSubmitted(adapter.email, binding.otpView.text.toString().trim())
    }

    private fun onResendClicked(@Suppress("unused") view: View) {
        binding.resendOtp.visibility = View.GONE
        binding.resendTimer.visibility = View.VISIBLE
        val adapter = bindingAdapter as SRZLoginAdapter
        listener.onResendRequested(adapter.email)
        // Runs after the listener call, so an error the listener sets on the adapter right away is
        // read here and shown instead of a countdown.
        startResendTimer()
    }

    fun bind() {
        val adapter = bindingAdapter as SRZLoginAdapter
        // The flag is consumed here, so later rebinds keep whatever the user has typed.
        if (adapter.otpClearPending) {
            binding.otpView.setText("")
            adapter.otpClearPending = false
        }
        // With an empty email, the note text and the resend views are left as they were.
        if (adapter.email.isNotEmpty()) {
            binding.note.text = String.format(
                binding.root.context.getString(R.string.enter_otp),
                adapter.email
            )
            // resetResend(false) below makes the next bind take the countdown branch.
            if (adapter.canResend && !adapter.hasError) {
                binding.resendOtp.visibility = View.VISIBLE
                binding.resendTimer.visibility = View.GONE
                timer?.cancel()
                adapter.resetResend(false)
            } else {
                binding.resendOtp.visibility = View.GONE
                binding.resendTimer.visibility = View.VISIBLE
                startResendTimer()
            }
        }
    }

    private fun startResendTimer() {
        timer?.cancel()
        val adapter = bindingAdapter as SRZLoginAdapter
        // The old timer was cancelled above and no new one starts, so the label keeps the error
        // text until a later bind.
        if (adapter.hasError) {
            binding.resendOtp.visibility = View.GONE
            binding.resendTimer.visibility = View.VISIBLE
            binding.resendTimer.text = if (adapter.errorMessage.isNotEmpty())
                adapter.errorMessage
            else
                binding.root.context.getString(R.string.something_went_wrong)
            return
        }
        timer = object : CountDownTimer(timeoutMillis, 1000) {
            override fun onFinish() {
                binding.resendOtp.visibility = View.VISIBLE
                binding.resendTimer.visibility = View.GONE
            }

            override fun onTick(millisUntilFinished: Long) {
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                // The remainder gives the seconds within the minute: for 65000 ms, minutes is 1
                // and 65 % 60 = 5, shown as 1:05.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                // Seconds under 10 get a leading zero, e.g. 1:05.
                binding.resendTimer.text = if (seconds < 10) {
                    String.format(
                        binding.root.context.getString(R.string.resend_otp_in),
                        minutes.toString(),
                        "0$seconds"
                    )
                } else {
                    String.format(
                        binding.root.context.getString(R.string.resend_otp_in),
                        minutes.toString(),
                        seconds.toString()
                    )
                }
            }
        }
        timer?.start()
    }
}
