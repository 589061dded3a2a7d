/*
 * Runs a location-gated library login on a non-swipeable ViewPager2: the activity gets a device
 * fix from the fused location client, posts it to a check endpoint, and picks a page from the
 * reply. The `step` field tells the single SrzLocationCallback what to do with each fix. CHECK_SRZ
 * posts the coordinates and chooses page two or three. VALIDATE_USER runs UserValidationTask once
 * an emailed OTP has been verified. Page widgets report user actions through the SrzListener
 * methods, which call sendEmailOtp and verifyOtp over Retrofit. The flow ends by opening
 * HomeActivity or by wiping the stored session in clearSession. The binding, progress dialog,
 * adapter and MagazineDao are created in onCreate, and every later callback relies on them.
 */
package com.evrorex.biblimags.srz

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.dci.evrorex.utils.Values
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.evrorex.biblimags.HomeActivity
import com.evrorex.biblimags.R
import com.evrorex.biblimags.api.ApiServiceFactory
import com.evrorex.biblimags.binding.ActivitySrzLoginBinding
import com.evrorex.biblimags.database.MagazineDao
import com.evrorex.biblimags.jncrypt.AesCrypto
import com.evrorex.biblimags.jncrypt.CryptoHelper
import com.evrorex.biblimags.models.AuthResponse
import com.evrorex.biblimags.models.SRZValidateUserResponse
import com.evrorex.biblimags.task.LogoutTask
import com.evrorex.biblimags.task.UserValidationTask
import com.evrorex.biblimags.utils.AppUtils
import com.evrorex.biblimags.utils.BaseAsyncTask
import com.evrorex.biblimags.utils.PreferenceHelper
import com.evrorex.biblimags.views.TransparentProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap
import java.util.Locale

/**
 * Acts as the pager adapter's SrzListener and as the UserValidationTask listener, so page actions
 * and validation results both come back into this activity's methods.
 */
class SRZLoginActivity : AppCompatActivity(), SrzListener, UserValidationTask.ValidateUserListener {

    /**
     * Registered on the pager in onCreate. Each override only forwards to the base class, so page
     * changes trigger no extra work.
     */
    class PageChangeCallback : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)

        }
        override fun onPageScrollStateChanged(position: Int) {
            super.onPageScrollStateChanged(position)

        }
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

        }
    }



    /**
     * Chooses what SrzLocationCallback does with the next fix. It starts at CHECK_SRZ and becomes
     * VALIDATE_USER only after a verified OTP with a stored user id. onHelpRequested and
     * requestLocationPermission set it back to CHECK_SRZ.
     */
    private var step = SrzStep.CHECK_SRZ

    /**
     * Lazy, so one instance is handed to both requestLocationUpdates and removeLocationUpdates.
     * Removal matches the callback by instance, so a new object each time would leave updates
     * running.
     */
    private val locationCallback by lazy {
        SrzLocationCallback(this)
    }


    /**
     * Built once with the library's default settings and reused for every request.
     */
    private val locationRequest = LocationRequest()

    /**
     * Null until startLocationUpdates gets past its GPS and permission checks. stopLocationUpdates
     * uses a safe call, so it does nothing before then.
     */
    private var locationClient: FusedLocationProviderClient? = null

    private lateinit var binding: ActivitySrzLoginBinding

    //SRZ LOGIN
    private var databaseHelper: MagazineDao? = null

    /**
     * lateinit because it needs the activity context. It is created in onCreate before anything
     * can call showProgress.
     */
    private lateinit var progressDialog: TransparentProgressDialog

    /**
     * Holds the pager pages and the OTP, email, error and resend state that the listener methods
     * update.
     */
    private lateinit var adapter: SRZLoginAdapter

    // Activity Result API
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
       onPermissionResult(result)
    }

    /**
     * Nested so it can read and write the activity's private step and databaseHelper. Every fix
     * hides the progress dialog that startLocationUpdates showed before any branch runs.
     */
    class SrzLocationCallback(
        private val activity: SRZLoginActivity
    ) : LocationCallback() {

        override fun onLocationResult(locationResult: LocationResult) {
            activity.hideProgress()

            // An empty result shows a toast and returns without stopping updates, so the next fix
            // is processed the same way.
            if (locationResult == null || locationResult.locations.isEmpty()) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.couldnt_get_your_current_location),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            // Only the first location in the batch is used.
            val location = locationResult.locations[0]

            when (activity.step) {

                SrzStep.CHECK_SRZ -> {
                    // Updates are stopped only inside onSuccess. On a failed call the toast shows
                    // and updates keep running, so the next fix posts again.
                    activity.checkSrz(
                        location.latitude,
                        location.longitude,
                        location.accuracy,
                        onSuccess = { res ->
                            val loginResponse = res

                            if (loginResponse.status != null
                                && !loginResponse.status.equals("")
                                && loginResponse.status.equals("Success", true)
                                && loginResponse.libname != null
                                && loginResponse.libname != ""
                                && loginResponse.libname != "0"
                            ) {
                                // enddate is compared in seconds
                                val currentTime = System.currentTimeMillis() / 1000
                                // Both values are in seconds. For example, currentTime 1000 with
                                // enddate 1500 shows page three; enddate 900 shows page two. Any
                                // reply without a Success status and a usable libname goes to page
                                // two as well.
                                if (
                                    currentTime < loginResponse.enddate!!.toLong()
                                ) {
                                    activity.showPageThree()
                                } else {
                                    activity.showPageTwo()
                                }
                            } else {
                                activity.showPageTwo()
                            }
                            activity.stopLocationUpdates()
                        },
                        onFailure = { error ->
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                        }
                    )
                }

                // Second pass, entered only from onOtpSubmitted after the OTP flow stored a user
                // id.
                SrzStep.VALIDATE_USER -> {
                    activity.showProgress()

                    // Replaces the activity's DAO with a new instance. A writable open is tried
                    // when the first open returns null or a closed database.
                    activity.databaseHelper = MagazineDao(activity)
                    val db = activity.databaseHelper?.openDatabase()
                    if (db == null || !db.isOpen) {
                        activity.databaseHelper?.openWritableDatabase()
                    }

                    val userDetails = activity.databaseHelper?.getUserDetails()
                    val userid = userDetails?.userID
                    // With no stored user id, no task is started, but updates are still stopped
                    // below.
                    if (userid != null && userid.isNotEmpty()) {
                        val userValidationTask =
                            UserValidationTask(activity, activity)
                        userValidationTask.setLocation(
                            location.latitude,
                            location.longitude,
                            location.accuracy
                        )
                        // Runs on BaseAsyncTask.executor. Results arrive through
                        // onValidationSuccess or onValidationFailure because the activity is
                        // passed in as the listener.
                        userValidationTask.executeOnExecutor(BaseAsyncTask.executor)
                    }

                    // Stops after a single fix, whether or not the validation task started.
                    activity.stopLocationUpdates()
                }
                else -> {}
            }
        }
    }


    /**
     * Needs the GPS provider enabled. Here either fine or coarse permission is enough, whereas
     * onCreate, onResume and onHelpRequested require both before calling in.
     */
    private fun startLocationUpdates() {

        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                locationClient =
                    LocationServices.getFusedLocationProviderClient(this)

                // Results are delivered on the main looper, so the callback can change pages and
                // show toasts directly.
                locationClient?.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper()
                )

                // Shown after the request is registered. The first delivered result hides it
                // again.
                showProgress()

            } else {
                // Goes through requestLocationPermission, which also resets step to CHECK_SRZ. A
                // VALIDATE_USER pass that lacks permission therefore restarts with the library
                // check after a grant.
                requestLocationPermission()
            }

        } else {
            Toast.makeText(
                this,
                getString(R.string.please_enable_gps),
                Toast.LENGTH_SHORT
            ).show()
            // With GPS off, page one is shown. onResume retries from that page once the user comes
            // back.
            showPageOne()
        }
    }

    /**
     * Removes the same lazily created callback instance that startLocationUpdates registered.
     */
    private fun stopLocationUpdates() {
        locationClient?.removeLocationUpdates(locationCallback)
    }

    /**
     * Back handling depends on the page. Page 4 clears the OTP and returns to 3. Page 3 closes
     * only when adapter.showPermissionDenied() returns true, otherwise it stays. Page 2 closes the
     * activity. Page 1 steps back to 0. Page 0 uses the default behaviour.
     */
    override fun onBackPressed() {
        if(binding.viewPager.currentItem == 3) {
            if(adapter.showPermissionDenied()) {
                finish()
            }
        } else if (binding.viewPager.currentItem == 4) {
           adapter.requestOtpClear()
            // The OTP is cleared first, so returning to the OTP page later starts from an empty
            // field.
            goToPreviousPage()
        } else if (binding.viewPager.currentItem == 2){
            finish()
        } else if (binding.viewPager.currentItem > 0) {
            goToPreviousPage()
        }else {
            super.onBackPressed()
        }
    }

    /**
     * Sets the binding, dialog, DAO and adapter before any location work, because the location
     * callback and listener methods use all four.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySrzLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        progressDialog = TransparentProgressDialog(this)
        progressDialog.setCanceledOnTouchOutside(false)
        databaseHelper = MagazineDao(this)
        val db = databaseHelper?.openDatabase()
        if (db == null || !db.isOpen) {
            databaseHelper?.openWritableDatabase()
        }
        // The adapter receives this activity as its SrzListener.
        adapter = SRZLoginAdapter(this)
        binding.viewPager.setAdapter(adapter)
        // Swiping is off, so pages change only through the setCurrentItem helpers below.
        binding.viewPager.setUserInputEnabled(false)
        binding.viewPager.registerOnPageChangeCallback(PageChangeCallback())
        // Updates start here only when both permissions are already granted. Otherwise the pager
        // stays on its first page until onHelpRequested.
        step = SrzStep.CHECK_SRZ
        if (
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            startLocationUpdates()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog so it is not left attached to a destroyed window.
        progressDialog.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Stops fixes while the activity is not in the foreground. onResume restarts them only
        // from page one.
        stopLocationUpdates()
    }

    override fun onResume() {
        super.onResume()
        // Page one is shown after GPS was off or permission was denied. Returning from settings
        // with both permissions granted therefore retries automatically.
        if (binding.viewPager.currentItem == 1 &&
            (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        ) {
            startLocationUpdates()
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismissed on stop as well as on destroy, so a dialog shown by showProgress does not
        // outlive the visible activity.
        progressDialog.dismiss()
    }

    // -----------------------------
    // API CALL
    // -----------------------------
    fun checkSrz(latitude: Double, longitude: Double, accuracy: Float, onSuccess: (AuthResponse) -> Unit, onFailure: (String) -> Unit) {
        // Both Retrofit callbacks hide the progress before reporting. A non-null body is passed to
        // onSuccess as it is, and the caller reads its status. A null body, which Retrofit gives
        // for non-2xx responses, and any transport failure both give the generic message.
        showProgress()

        val apiService = ApiServiceFactory
            .createBiblimagsV8Service()
        val devService = ApiServiceFactory
            .createBiblimagsDevService()
        // Build POST body
        val postMap = HashMap<String, String>()
        // Coordinates and accuracy are sent as their Kotlin string forms, for example 12.5 becomes
        // "12.5".
        postMap["lat"] = latitude.toString()
        postMap["long"] = longitude.toString()
        postMap["accuracy"] = accuracy.toString()
        val call = apiService.checkSrz(postMap)

        call.enqueue(object : Callback<AuthResponse> {
            override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
                hideProgress()
                if (response.body() != null) {
                    onSuccess(response.body()!!)
                } else {
                    onFailure(getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                hideProgress()
                onFailure(getString(R.string.something_went_wrong))
            }

        })
    }


    // -------- UI state changes (just pager index calls) --------
    private fun showPageOne() { binding.viewPager.setCurrentItem(1, false) }
    private fun showPageTwo() {  binding.viewPager.setCurrentItem(2, false) }
    private fun showPageThree() { binding.viewPager.setCurrentItem(3, false) }
    private fun showPageFour() { binding.viewPager.setCurrentItem(4, false) }
    /**
     * Steps back exactly one index without animation. Callers only use it from pages above 0.
     */
    private fun goToPreviousPage() { binding.viewPager.setCurrentItem(binding.viewPager.currentItem - 1, false) }

    // -----------------------------
    // Send Email OTP
    // -----------------------------
    private fun sendEmailOtp(email: String, onSuccess: (AuthResponse) -> Unit, onFailure: (String) -> Unit) {

// Collects device identity for the request: the ANDROID_ID, "manufacturer model", the app version
// name (or "" when the lookup fails) and the default locale language.
showProgress()
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val device = Build.MANUFACTURER + " " + Build.MODEL
        var version = ""
        try {
            version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (pNameNotFound: PackageManager.NameNotFoundException) {
            pNameNotFound.printStackTrace()
        }
        var languageToLoad = Locale.getDefault().language
        // For example, "de" is kept and an empty language becomes "en".
        languageToLoad = if (languageToLoad.isEmpty()) "en" else languageToLoad

        val apiService = ApiServiceFactory
            .createBiblimagsV8Service()

        val postMap = HashMap<String, String>()
        postMap["type"] = "email"
        // The address is passed through AesCrypto.encodeBase64 before it is posted. verifyOtp
        // encodes it the same way.
        postMap["email"] = AesCrypto.encodeBase64(email)
        postMap["udid"] = android_id
        postMap["os"] = "android"
        postMap["appver"] = version
        postMap["device"] = device
        postMap["lang_code"] = languageToLoad

        // The stored auth token from PreferenceHelper goes as the first argument of the call, next
        // to the form fields.
        apiService.sendMobEmailOTP(PreferenceHelper.getInstance(this@SRZLoginActivity).getAuthToken(this@SRZLoginActivity), postMap).enqueue(object : Callback<AuthResponse> {
            override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
                hideProgress()
                if (response.body() != null) {
                    onSuccess(response.body() as AuthResponse)
                } else {
                    onFailure(getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                hideProgress()
                onFailure(getString(R.string.something_went_wrong))
            }

        })
    }

    // -----------------------------
    // Verify OTP
    // -----------------------------
    private fun verifyOtp(email: String, otp: String, onSuccess: (AuthResponse) -> Unit, onFailure: (String) -> Unit) {

// Sends the same device fields as sendEmailOtp, plus the stored country code, the OTP, isPassword
// "0" and an empty password.
showProgress()
        // Get language code
        var languageToLoad = Locale.getDefault().language
        languageToLoad = if (languageToLoad.isEmpty()) "en" else languageToLoad

        var version = ""
        try {
            version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (pNameNotFound: PackageManager.NameNotFoundException) {
            pNameNotFound.printStackTrace()
        }

        // UDID and device info
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val device = Build.MANUFACTURER + " " + Build.MODEL

        val postMap = HashMap<String, String>()
        postMap["type"] = "email"
        postMap["email"] = AesCrypto.encodeBase64(email)
        postMap["udid"] = android_id
        postMap["os"] = "android"
        postMap["appver"] = version
        postMap["device"] = device
        postMap["lang_code"] = languageToLoad
        // Requires stored user details with a country code. The !! throws NullPointerException
        // before the request is queued if any of them is null.
        postMap["concode"] = databaseHelper?.getUserDetails()?.country_Code!!
        postMap["otp"] = otp
        postMap["isPassword"] = "0"
        postMap["password"] = ""

        val apiService = ApiServiceFactory
            .createBiblimagsV8Service()

        apiService.verifyMobEmailOTP(PreferenceHelper.getInstance(this@SRZLoginActivity).getAuthToken(this@SRZLoginActivity), postMap)
            .enqueue(object : Callback<AuthResponse> {

                override fun onResponse(
                    call: Call<AuthResponse>,
                    response: Response<AuthResponse>
                ) {
                    val resp = response.body()

                    // The progress stays visible on the success path until storage finishes. Only
                    // a Success status reaches the token and decryption steps; anything else
                    // reports the server message or the generic text.
                    if (resp == null || !resp.status.equals("Success", true)) {
                        hideProgress()
                        onFailure(resp?.message ?: getString(R.string.something_went_wrong))
                        return
                    }

                    try {

                        // JWT token saving
                        if (resp.jwtoken != null && !resp.jwtoken.equals("", true)) {

                            // The JWT goes into the usersync preferences under MGZ_TKN, which
                            // clearSession later blanks.
                            val sp = getSharedPreferences(
                                "usersync",
                                MODE_PRIVATE
                            )

                            val editor = sp.edit()
                            editor.putString("MGZ_TKN", resp.jwtoken)
                            editor.apply()
                        }

                        // Clear preferences
                        PreferenceHelper.getInstance(this@SRZLoginActivity).putString("uid", "0")
                        // These PreferenceHelper identity keys are reset before the new user's
                        // details are written.
                        PreferenceHelper.getInstance(this@SRZLoginActivity).putString("uuid", "0")
                        PreferenceHelper.getInstance(this@SRZLoginActivity).putString("email", "")
                        PreferenceHelper.getInstance(this@SRZLoginActivity).putString("isNewUser", "0")

                        // uuid, uid and email come back encrypted and are decrypted with
                        // CryptoHelper using the secret key from Values. A decryption or database
                        // exception falls into the catch below.
                        val values = Values.getInstance()

                        val uuid = CryptoHelper.getInstance()
                            .decrypt(resp.uuid, values.getSecretKey())

                        val uid = CryptoHelper.getInstance()
                            .decrypt(resp.uid, values.getSecretKey())

                        val email = CryptoHelper.getInstance()
                            .decrypt(resp.email, values.getSecretKey())

                        Log.v(
                            "Verify",
                            "resp${uid}:${uuid}"
                        )

                        // Save user details
                        val contentValues = ContentValues()
                        // Writes the new identity through saveUserDetails, which onOtpSubmitted
                        // then reads back. Concatenating with "" turns a null field into the text
                        // "null".
                        contentValues.put("uuid", uuid)
                        contentValues.put("user_id", uid)
                        contentValues.put("usr_f_name", "" + resp.fname)
                        contentValues.put("usr_email", "" + email)
                        contentValues.put("lib_usr_id", "" + resp.libid)

                        databaseHelper?.saveUserDetails(contentValues)

                        hideProgress()
                        onSuccess(resp)

                    } catch (e: Exception) {

                        e.printStackTrace()
                        hideProgress()
                        // In this path the failure text is response.message(), the HTTP reason
                        // phrase, not the body's message.
                        onFailure(response.message())
                    }
                }

                override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
                    hideProgress()
                    onFailure(getString(R.string.something_went_wrong))
                }
            })
    }

    // -----------------------------
    // Progress
    // -----------------------------
    private fun showProgress() { progressDialog.show() }
    private fun hideProgress() { progressDialog.hide() }
    private fun showMessage(msg: String) { Toast.makeText(this@SRZLoginActivity, msg, Toast.LENGTH_SHORT).show() }

    /**
     * Clears any previous OTP, then checks in order: network, a non-empty email, then validity of
     * the trimmed email. The untrimmed value is what gets sent.
     */
    override fun onEmailSubmitted(email: String) {
        adapter.requestOtpClear()
        if (AppUtils.isNetworkConnected(this)) {
            if (email.isNotEmpty()) {
                if (AppUtils.isValidEmail(email.trim())) {
                    sendEmailOtp(
                        email,
                        onSuccess = { resp ->
                            if (resp.status.equals("Success", true) && !resp.isPassword.equals("1")) {
                                // Only on Success with isPassword not "1": the adapter keeps the
                                // email, clears its error, enables resend and moves to the OTP
                                // page.
                                adapter.email = email
                                adapter.setError(false)
                                adapter.canResend = true
                                showPageFour()
                            } else if (resp.status.equals("Failure", true) &&
                                resp.message != null &&
                                resp.message != ""
                            ) {
                                // Case-insensitive substring match on the server text. Only this
                                // message puts the adapter in its error state; every Failure
                                // message is still toasted.
                                if (resp.message.orEmpty().contains("You have reached your maximum tries, please try after sometime", true)) {
                                    adapter.setError(true)
                                }
                                showMessage("" + resp.message)
                            } else {
                                showMessage(resources.getString(R.string.something_went_wrong))
                            }
                        },
                        onFailure = { error ->
                            showMessage(error)
                        }
                    )
                } else {
                    showMessage(getString(R.string.invalid_emailid))
                }
            } else {
                showMessage(getString(R.string.email_id_empty))
            }
        } else {
            showMessage(getString(R.string.no_internet))
        }
    }

    /**
     * An OTP must have at least four characters. For example, "123" is rejected locally and "1234"
     * is sent to verifyOtp.
     */
    override fun onOtpSubmitted(
        email: String,
        otp: String
    ) {
        if (otp.isNotEmpty() && otp.length >= 4) {
            verifyOtp(
                email,
                otp,
                onSuccess = { resp ->
                    if (resp.status.equals(
                            "Success",
                            true
                        )
                    ) {
                        // Written under isSrzLogin, a different key from the is_srz_login flag
                        // that onValidationSuccess sets and clearSession resets.
                        PreferenceHelper.getInstance(this).putBoolean("isSrzLogin", true)
                        // Reopens the DAO to read the user id that verifyOtp has just saved.
                        databaseHelper = MagazineDao(this@SRZLoginActivity)
                        val db = databaseHelper?.openDatabase()
                        if (db == null || !db.isOpen) {
                            databaseHelper?.openWritableDatabase()
                        }
                        var userId: String? = null
                        val userDetails = databaseHelper?.getUserDetails()
                        if (userDetails != null) {
                            userId = userDetails.userID
                        }
                        if (userId != null && userId.isNotEmpty() && !userId.equals(
                                "0",
                                true
                            )
                        ) {
                            // Switches the location callback to validation and requests a new fix.
                            // That fix starts UserValidationTask with the current coordinates.
                            step = SrzStep.VALIDATE_USER
                            startLocationUpdates()
                        } else {
                            // An empty id, or the value "0", means the saved identity is unusable,
                            // so only a message is shown.
                            showMessage(
                                resources.getString(R.string.something_went_wrong)
                            )
                        }
                    } else if (resp.status.equals("Failure", true) &&
                        resp.message != null &&
                        resp.message != ""
                    ) {
                        showMessage("" + resp.message)
                    } else if (resp.status.equals("-1", true) &&
                        resp.message != null &&
                        resp.message != ""
                    ) {
                        showMessage("" + resp.message)
                    } else {
                        showMessage(
                            resources.getString(R.string.something_went_wrong)
                        )
                    }

                },
                onFailure = { error ->
                    showMessage(error)
                }
            )
        } else {
            showMessage(
                resources.getString(
                    R.string.please_enter_a_valid_otp
                )
            )
        }
    }

    /**
     * Acts on the validation status. Logout runs handleLogout, Failure wipes the session, and
     * Success sets is_srz_login and opens home. A null or any other status only hides the
     * progress.
     */
    override fun onValidationSuccess(
        responseJson: SRZValidateUserResponse,
        token: String
    ) {
        hideProgress()
        // Reopens the DAO and reads the stored user details before acting on the status.
        databaseHelper = MagazineDao(this@SRZLoginActivity)
        val db = databaseHelper?.openDatabase()
        if (db == null || !db.isOpen) {
            databaseHelper?.openWritableDatabase()
        }
        var userId = ""
        var uuid = ""
        val userDetails = databaseHelper?.getUserDetails()

        if (userDetails != null) {
            userId = userDetails.userID.toString()
            uuid = userDetails.uuID.toString()
        }
        if (responseJson.status != null && responseJson.status.equals(
                "Logout",
                ignoreCase = true
            )
        ) {
            handleLogout()
        } else if (responseJson.status != null && responseJson.status.equals(
                "Failure",
                ignoreCase = true
            )
        ) {
            clearSession()
        } else if (responseJson.status != null && responseJson.status.equals(
                "Success",
                ignoreCase = true
            ) && responseJson.status != null && responseJson.status.equals(
                "Success",
                ignoreCase = true
            )
        ) {
            PreferenceHelper.getInstance(this@SRZLoginActivity).putBoolean("is_srz_login", true)
            openHome()
        }
    }

    /**
     * Any validation error wipes the stored session, then shows the error or the generic message
     * when it is null.
     */
    override fun onValidationFailure(error: String?) {
        hideProgress()
        clearSession()
        val errorMsg: String? =
            error ?: getString(R.string.something_went_wrong)
        errorMsg?.let { showMessage(it) }
    }

    /**
     * Uses the same checks as onEmailSubmitted but keeps the current page and OTP. Success clears
     * the adapter error, and the max-tries message is passed to setError with its text.
     */
    override fun onResendRequested(email: String) {

        if (AppUtils.isNetworkConnected(this)) {
            if (email.isNotEmpty()) {
                if (AppUtils.isValidEmail(email.trim())) {
                    sendEmailOtp(
                        email,
                        onSuccess = { resp ->
                            if (resp.status.equals(
                                    "Success",
                                    true
                                ) && !resp.isPassword.equals("1")
                            ){
                                adapter.setError(false)
                            } else if (resp.status.equals(
                                    "Failure",
                                    true
                                ) &&
                                resp.message != null &&
                                resp.message != ""
                            ) {
                                if (resp.message.orEmpty().contains("You have reached your maximum tries, please try after sometime", true)) {
                                    // Unlike onEmailSubmitted, the server message is handed to the
                                    // adapter along with the error flag.
                                    adapter.setError(true, resp.message.orEmpty())
                                }
                                showMessage("" + resp.message)
                            } else {
                                showMessage(
                                    resources.getString(
                                        R.string.something_went_wrong
                                    )
                                )
                            }
                        },
                        onFailure = { error ->
                            showMessage(error)
                        }
                    )
                } else {
                    showMessage(getString(R.string.invalid_emailid))
                }
            } else {
                showMessage(getString(R.string.email_id_empty))
            }
        } else {
            showMessage(getString(R.string.no_internet))
        }
    }

    /**
     * Opens this app's details screen in system settings through a package: URI. NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents list. On return,
     * onResume retries from page one.
     */
    override fun onPermissionDismissed() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.parse("package:" + packageName)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(intent)
    }

    /**
     * Retrying closes this activity instead of asking for permission again here.
     */
    override fun onPermissionRetried() {
        finish()
    }

    /**
     * Routes the page's back button through the same page-dependent logic as the system back.
     */
    override fun onBackRequested() {
        onBackPressed()
    }

    /**
     * Restarts the library check from the beginning. It asks for permissions when either one is
     * missing.
     */
    override fun onHelpRequested() {
        step = SrzStep.CHECK_SRZ
        if (
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startLocationUpdates()
        } else {
            requestLocationPermission()
        }
    }

    /**
     * Both permissions must be granted. A result that grants only coarse location is treated as a
     * denial and shows page one.
     */
    private fun onPermissionResult(result: Map<String, Boolean>) {
        val fineGranted = result[Manifest.permission.ACCESS_FINE_LOCATION] == true
        val coarseGranted = result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (fineGranted && coarseGranted) {
            startLocationUpdates()
        } else {
            showPageOne()
        }
    }

    /**
     * Always resets step to CHECK_SRZ. It launches the request only when a permission is missing,
     * otherwise it starts updates directly.
     */
    private fun requestLocationPermission() {
        step = SrzStep.CHECK_SRZ
        if (
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The answer arrives asynchronously in onPermissionResult through permissionLauncher.
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            startLocationUpdates()
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task, so back from home does not
     * return to this login screen.
     */
    private fun openHome() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        startActivity(intent)
    }
    private fun handleLogout() {
        // LogoutTask runs on the platform thread pool, and the toast is shown at once without
        // waiting for it.
        val task = LogoutTask(this)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        showMessage(
            getString(R.string.authentication_failure)
        )
    }
    /**
     * Returns the app to a logged-out state. It blanks the user row, clears the local content
     * tables, resets the identity and library preferences, and empties the stored JWT.
     */
    private fun clearSession() {
        var db = databaseHelper?.openDatabase()
        if (db == null || !db.isOpen) {
            databaseHelper?.openWritableDatabase()
        }
        // Read before saveUserDetails overwrites the row, because the old age rating is needed
        // below.
        var userDetails = databaseHelper?.getUserDetails()
        val cv = ContentValues()
        cv.put("uuid", "")
        cv.put("user_id", "")
        cv.put("is_publisher", "")
        cv.put("lib_usr_id", "")
        cv.put("is_fb_usr", "")
        cv.put("usr_f_name", "")
        cv.put("usr_email", "")
        cv.put("usr_img", "")
        // The five *_lst_ad_dt fields are reset to "0", not blanked.
        cv.put("bookmark_lst_ad_dt", "0")
        cv.put("fav_lst_ad_dt", "0")
        cv.put("pur_lst_ad_dt", "0")
        cv.put("sub_lst_ad_dt", "0")
        cv.put("mag_gold_lst_ad_dt", "0")
        cv.put("is_new_user", "0")
        val prefs =
            getSharedPreferences("referral", MODE_PRIVATE)
        // Referral values come from a separate "referral" preferences file. The limit defaults to
        // "8".
        var referral_age_limit =
            prefs.getString("referrer_age_limit", "8")
        var age_rating = "8"
        if (referral_age_limit != null) {
            // The referral limit applies only when it is below the user's own age rating
            val userAgeRating = userDetails?.ageRating
            // The referral limit wins only when it is lower than the user's rating. Limit "12"
            // with rating "16" gives "12". Limit "18" with rating "16" keeps "8". An empty rating
            // counts as "0", which keeps "8". toInt throws NumberFormatException on non-numeric
            // text.
            if (referral_age_limit.toInt() < (if (userAgeRating.isNullOrEmpty()) "0" else userAgeRating).toInt()) age_rating = referral_age_limit
        }
        cv.put("age_rating", age_rating)
        cv.put("age_block", prefs.getString("referrer_age_block", "0"))
        PreferenceHelper.getInstance(this).putString("parental_age", age_rating)
        // The parental-control flag is true only when the result is exactly "8".
        PreferenceHelper.getInstance(this).putBoolean("selected_parental_control", if(age_rating.equals("8")) true else false)
        databaseHelper?.saveUserDetails(cv)
        databaseHelper?.clearPurchases()
        databaseHelper?.clearSubscriptions()
        databaseHelper?.clearGoldTable()
        databaseHelper?.clearFavorites()
        databaseHelper?.clearBookPurchases()
        databaseHelper?.clearBookFavorites()
        databaseHelper?.resetDownloadTypes()
        databaseHelper?.clearLiveSource()
        databaseHelper?.clearPurchasedArticles()
        databaseHelper?.clearLibraryUsers2()
        // The login preference is set to 1 here, and then the identity keys are reset as verifyOtp
        // also does.
        PreferenceHelper.getInstance(this).putInt("login", 1)
        PreferenceHelper.getInstance(this).putString("uid", "0")
        PreferenceHelper.getInstance(this).putString("uuid", "0")
        PreferenceHelper.getInstance(this).putString("email", "")
        PreferenceHelper.getInstance(this).putString("isNewUser", "0")
        val sp = getSharedPreferences("usersync", MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("MGZ_TKN", "")
        // commit writes synchronously, so the emptied token is on disk before clearSession
        // returns.
        editor.commit()
        // Blanks every library-related value kept in PreferenceHelper.
        PreferenceHelper.getInstance(this).setLibraryUserId("")
        PreferenceHelper.getInstance(this).setLibraryId("")
        PreferenceHelper.getInstance(this).setLibraryUserName("")
        PreferenceHelper.getInstance(this).setLibraryUserEmail("")
        PreferenceHelper.getInstance(this).setLibraryPin("")
        PreferenceHelper.getInstance(this).setLibraryCardNumber("")
        PreferenceHelper.getInstance(this).setLibraryName("")

        PreferenceHelper.getInstance(this).putBoolean("is_srz_login", false)
    }
}
