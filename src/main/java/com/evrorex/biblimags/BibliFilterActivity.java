/*
 * Shows a filter screen with three tabs: a language list, a password-guarded age-rating list, and
 * a choice between all magazines and gold-only magazines. The user's choices are written to
 * PreferenceHelper keys and to the user-details row in MagazineDao. onCreate picks a layout from
 * the screen_type resource and calls init, which opens the database, sizes the panels, fills the
 * language list and wires the tab, option, OK, close, cancel and reset controls. Pending choices
 * live in ListView check state and in fields such as parentalAge, password and pendingChange until
 * OK, reset or a password dialog commits them. Each password dialog uses a canShow flag, cleared
 * before opening and reset on dismiss, to block repeat openings.
 */
package com.evrorex.biblimags;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetLanguages;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.DebugLog;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BibliFilterActivity extends AppCompatActivity {
    /**
     * Opened in init. Supplies the language rows and user details, and receives age_rating updates
     * through saveUserDetails from the OK task, the parental tab and the password dialogs.
     */
    private MagazineDao database;
    /**
     * Anchor view for showSnackbar. It stays null until init looks it up, and showSnackbar does
     * nothing while it is null.
     */
    private LinearLayout coordinateLayout;
    /**
     * Cached copy of the your_password preference. An empty string means no password exists yet,
     * which routes a rating change to showAddPasswordDialog instead of showSavePasswordDialog. It
     * is reloaded when the parental tab opens, in resetFilters, and after the add or change
     * dialogs store a new value.
     */
    private String password = "";
    /**
     * Background of the active tab header. Opening a tab sets the other two headers to white.
     */
    private String highlightColor = "#F6F6F6";
    private UserDetails userDetails;
    private DisplayMetrics metrics;
    /**
     * Rating labels from the parental_control array, loaded each time the parental tab opens. List
     * position p stands for rating p + 1, and ParentalControlAdapter renders each label as HTML.
     */
    private String[] parentalOptions;
    /**
     * Rows behind LanguageAdapter: the database languages sorted, with an extra entry at index 0
     * that holds only the "all" label. ListView positions index straight into this list, so it
     * must be rebuilt the same way wherever positions are stored or restored.
     */
    private ArrayList<GetLanguages> languages = new ArrayList<GetLanguages>();
    /**
     * Trimmed labels in the same order as languages, appended by populateLanguageList.
     * saveLanguageSelection reads them by ListView position.
     */
    private ArrayList<String> languageNames = new ArrayList<String>();
    /**
     * Pending rating. It is -1 until chosen, 1 to 4 from list positions 0 to 3, and 8 as the
     * stored form of the fourth option. Any value other than -1 makes the OK task copy
     * parental_age into temp_parental_control instead of the other way round.
     */
    private int parentalAge = -1;
    /**
     * Rebuilt by each saveLanguageSelection call. When no checked row has a code, the label of row
     * 0 is put here instead, so the list is not empty after a save. onPostExecute finishes the
     * screen only when it holds exactly one entry.
     */
    private ArrayList<String> selectedLanguageCodes = new ArrayList<String>();
    /**
     * Labels of the checked rows, cut at the first "(". They become the mag_lang clause stored as
     * fav_language.
     */
    private ArrayList<String> selectedLanguageNames = new ArrayList<String>();
    /**
     * Radio images for the all and gold options, plus the filter icon whose drawable reflects
     * whether the saved filters differ from their defaults.
     */
    private ImageView allImage, goldImage, filterImage;
    /**
     * When true, the OK task puts the language choice back to row 0 and restores the stored
     * defaults before saving. It is cleared at the start of that branch and in onDestroy.
     */
    private boolean languageSaving = false;
    /**
     * Each flag is set false just before its dialog opens and back to true on dismiss, so further
     * taps while the dialog is up open nothing.
     */
    private boolean canShowAddPasswordDialog = true, canShowSavePasswordDialog = true;
    /**
     * Value of the screen_type string resource. "1" selects the mobile layout and full-height
     * portrait panels, and "3" gives panels half the screen height in landscape.
     */
    private String screenType;
    /**
     * Set when the user leaves through the close button or the cancel text.
     */
    private boolean closed;
    /**
     * Set by resetFilters. While it is true, a confirmed password dialog also returns the magazine
     * view and rating to their defaults rather than only storing the chosen rating. Both dialogs
     * clear it once a password is accepted.
     */
    private boolean pendingChange = false;
    /**
     * Found when the parental tab opens and null before that. This is why showAddPasswordDialog
     * checks it for null before relabelling it.
     */
    private Button setPasswordButton;
    private boolean canShowSetPasswordDialog = true;
    private Button saveButton;

    /**
     * Loads languages from the database, sorts them, prepends the "all" row and restores checks
     * from lang_selected_pos, a comma-separated list of positions such as "2,5". With one stored
     * value the restore happens once, at i == 0: an empty value checks row 0 and "3" checks row 3.
     * With several values every stored position is checked again on each pass, which repeats but
     * does not change the result. A non-numeric part makes Integer.parseInt throw. Nothing is
     * restored when the database returns no languages.
     */
    private void populateLanguageList(ListView languageList, LanguageAdapter adapter) {
        // The adapter is attached before the list is filled. It reads the languages field on each
        // call, so notifyDataSetChanged at the end shows the new rows.
        languageList.setAdapter(adapter);
        languages.clear();
        languages = database.queryLanguages();
        if (languages.size() > 0) {
            GetLanguages temp = new GetLanguages();
            temp.setLang(getResources().getString(R.string.all));
            Collections.sort(languages);
            languages.add(0, temp);

            // Written by saveLanguageSelection and by the reset paths, which store "0" for the
            // "all" row.
            String storedVal = PreferenceHelper.getInstance(this).getString("lang_selected_pos");
            String[] parts = storedVal.split(",");

            for (int i = 0; i < languages.size(); i++) {
                String tag = languages.get(i).getLang().trim();
                languageNames.add(tag);
                // String.split returns one part for a value with no commas, including the empty
                // string, so a fresh install takes this branch and checks row 0.
                if (parts.length == 1) {
                    if (i == 0) {
                        if (parts[i].toString().equals("")) {
                            languageList.setSelected(true);
                            languageList.setSelection(i);
                            languageList.setItemChecked(i, true);
                        } else {
                            languageList.setSelected(true);
                            languageList.setSelection(Integer.parseInt(parts[i].toString()));
                            languageList.setItemChecked(Integer.parseInt(parts[i].toString()), true);
                        }
                    }
                } else if (parts.length > 1) {
                    // Each stored position is parsed and checked. Positions beyond the current
                    // list, for example after the database returns fewer languages, are passed to
                    // the ListView as they are.
                    for (int j = 0; j < parts.length; j++) {
                        String storedPos = parts[j].toString();
                        languageList.setSelected(true);
                        languageList.setSelection(Integer.parseInt(storedPos));
                        languageList.setItemChecked(Integer.parseInt(storedPos), true);
                    }
                } else {
                    // Reached only when split yields no parts, as for a value made of commas
                    // alone. Every row is then unchecked.
                    languageList.setSelected(false);
                    languageList.setSelection(i);
                    languageList.setItemChecked(i, false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the rating list, checks the row for the current rating and attaches click handlers to
     * the list and both buttons. The checked row comes from parental_age when
     * selected_parental_control is set, otherwise from temp_parental_control, otherwise from the
     * user record, and finally defaults to position 3. A stored "8" is shown as the fourth row:
     * "8" becomes "4", and 4 - 1 = 3.
     */
    private void setupParentalControl(ListView parentalControlOptionsList, ListView languageList, LanguageAdapter adapter) {
        ArrayAdapter<String> parentalAdapter = new ParentalControlAdapter(this, R.layout.settingsscreen_parentalcontrol, parentalOptions);
        parentalControlOptionsList.setAdapter(parentalAdapter);
        parentalAdapter.notifyDataSetChanged();

        String tempAgeRating;
        if (PreferenceHelper.getInstance(this).getBoolean("selected_parental_control")) {
            tempAgeRating = PreferenceHelper.getInstance(this).getString("parental_age", "8");
        } else {
            tempAgeRating = PreferenceHelper.getInstance(this).getString("temp_parental_control", "-1");
        }
        // "-1" from temp_parental_control means no choice has been made, which checks the fourth
        // row. A value such as "2" checks position 1.
        if (tempAgeRating != null && !tempAgeRating.equalsIgnoreCase("")) {

            if (!tempAgeRating.equalsIgnoreCase("-1")) {
                if (tempAgeRating.equals("8")) {
                    tempAgeRating = "4";
                }
                parentalControlOptionsList.setItemChecked(Integer.parseInt(tempAgeRating) - 1, true);
            } else {
                parentalControlOptionsList.setItemChecked(3, true);
            }
        } else if (userDetails.getAgeRating() != null && !userDetails.getAgeRating().isEmpty() && !userDetails.getAgeRating().equals("0") && !userDetails.getAgeRating().equals("-1")) {

            // Used only when both preferences are empty. A rating of "3" checks position 2.
            // Ratings "0" and "-1" were excluded above and fall through to the fourth row.
            int rating = Integer.parseInt(userDetails.getAgeRating());
            parentalControlOptionsList.setItemChecked(rating - 1, true);
        } else {

            parentalControlOptionsList.setItemChecked(3, true);
        }

        parentalControlOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // An age block of "1" on the account locks the rating. The tapped row is unchecked
                // and the account's own rating row is checked again, behind an alert. The alert is
                // built every time but shown only while the activity is not finishing.
                if (userDetails != null && userDetails.getAgeBlock() != null && !userDetails.getAgeBlock().isEmpty() && userDetails.getAgeBlock().equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BibliFilterActivity.this, android.R.style.Theme_DeviceDefault_Light));
                    builder.setCancelable(true);
                    builder.setTitle("Access Denied").setMessage("You cannot change this setting for your account").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if (!isFinishing()) {
                        builder.create().show();
                    }
                    parentalControlOptionsList.setItemChecked(position, false);

                    int rating = Integer.parseInt(userDetails.getAgeRating());
                    parentalControlOptionsList.setItemChecked(rating - 1, true);

                } else {
                    // Maps positions 0 to 3 onto ratings 1 to 4. Any other position returns before
                    // a password is requested.
                    switch (position) {
                        case 0:
                            parentalAge = 1;
                            break;
                        case 1:
                            parentalAge = 2;
                            break;
                        case 2:
                            parentalAge = 3;
                            break;
                        case 3:
                            parentalAge = 4;
                            break;
                        default:
                            return;
                    }
                    // Without a stored password the user must first create one. With one, the
                    // existing password is asked for before the rating is saved.
                    if (parentalAge != -1) {
                        if (password.equals("")) {
                            if (canShowAddPasswordDialog) {
                                canShowAddPasswordDialog = false;
                                showAddPasswordDialog();
                            }
                        } else {
                            if (canShowSavePasswordDialog) {
                                canShowSavePasswordDialog = false;
                                showSavePasswordDialog(languageList, adapter);
                            }
                        }
                    }
                }
            }
        });

        // Opens the change-password dialog. Its flag keeps a second tap from stacking another
        // copy.
        setPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canShowSetPasswordDialog) {
                    canShowSetPasswordDialog = false;
                    showSetPasswordDialog();
                }
            }
        });
        // Uses the same gate as a list tap, except that an existing password leads to the
        // change-password dialog instead of the confirm dialog. It does nothing while parentalAge
        // is still -1.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (parentalAge != -1) {
                    if (password.equals("")) {
                        if (canShowAddPasswordDialog) {
                            canShowAddPasswordDialog = false;
                            showAddPasswordDialog();
                        }
                    } else {
                        if (canShowSetPasswordDialog) {
                            canShowSetPasswordDialog = false;
                            showSetPasswordDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks for the existing password before committing parentalAge. On a match with pendingChange
     * set and a rating other than 4, it resets languages, magazine view and rating to defaults,
     * writes age_rating, returns result 116 and finishes. Otherwise it stores parentalAge as
     * parental_age, with 4 saved as 8, and sets selected_parental_control. An empty or wrong entry
     * keeps the dialog open and shows a snackbar.
     */
    private void showSavePasswordDialog(final ListView languageList, final LanguageAdapter languageAdapter) {
        final Dialog dialog = new Dialog(BibliFilterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settingsscreen_parantel_save);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Outside taps do not dismiss the dialog, so the close button is its visible way out.
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout closeBtn = (LinearLayout) dialog.findViewById(R.id.closebtn);
        final EditText passwordTv = (EditText) dialog.findViewById(R.id.password);
        Button btnSave = (Button) dialog.findViewById(R.id.save);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                canShowSavePasswordDialog = true;
            }
        });

        // Resets the flag on every dismissal, including the successful save path that calls
        // dismiss, so the dialog can be opened again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canShowSavePasswordDialog = true;
            }
        });

        dialog.show();
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String typedPassword = passwordTv.getText().toString();
                if (!typedPassword.equals("")) {
                    // contentEquals compares exactly, so case matters here, unlike the match check
                    // in showAddPasswordDialog.
                    if (typedPassword.contentEquals(password)) {
                        // The rating is compared as text. The fourth row (value 4) skips the reset
                        // branch and is simply saved, as 8.
                        if (!String.valueOf(parentalAge).equals("4") && pendingChange) {
                            pendingChange = false;
                            for (int i = 0; i < languages.size(); i++) {
                                if (i == 0) {
                                    languageList.setSelected(true);
                                    languageList.setSelection(i);
                                    languageList.setItemChecked(i, true);
                                } else {
                                    languageList.setSelected(false);
                                    languageList.setSelection(i);
                                    languageList.setItemChecked(i, false);
                                }
                            }
                            languageAdapter.notifyDataSetChanged();
                            // lang_selected_pos is written empty and then "0", leaving the "all"
                            // row stored. store_language takes store_language_first_time, the same
                            // value the filter-icon checks compare against.
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("store_language", "");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("lang_selected_pos", "");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("lang_selected_pos", "0");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("store_language", "" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("store_language_first_time"));
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("showMagazines", "1");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("filteredMagazines", "1");
                            parentalAge = 8;
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("parental_age", "8");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("temp_parental_control", "8");
                            // age_rating is read back from temp_parental_control, which was set to
                            // "8" just above.
                            ContentValues cv = new ContentValues();
                            cv.put("age_rating", "" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("temp_parental_control"));
                            database.saveUserDetails(cv);

                            // Result code 116 is the value every finishing commit path on this
                            // screen returns.
                            Intent intent = new Intent();
                            setResult(116, intent);
                            BibliFilterActivity.this.finish();
                        } else {
                            // The fourth row is saved as 8, the form that setupParentalControl
                            // maps back to position 3.
                            if (parentalAge == 4) {
                                parentalAge = 8;
                            }
                            pendingChange = false;
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putBoolean("selected_parental_control", true);
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("parental_age", "" + parentalAge);
                        }
                        dialog.dismiss();
                    } else {
                        showSnackbar(getResources().getString(R.string.do_not_match));
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.please_fill_all_the_feilds));
                }
            }
        });
    }

    /**
     * Marks a pending change and sets myinterest_changed, then rebuilds the language rows. If the
     * account has an age block other than "0", or temp_parental_control is "8" (also its default
     * when unset), the language and magazine choices are reset at once and the screen finishes
     * with result 116. Otherwise the stored temporary rating must be confirmed through a password
     * dialog, which finishes the reset because pendingChange is now set.
     */
    private void resetFilters(ListView languageList, LanguageAdapter languageAdapter) {
        pendingChange = true;
        PreferenceHelper.getInstance(BibliFilterActivity.this).putBoolean("myinterest_changed", true);
        // Null user details or an empty or "0" age block count as no block, and only then is
        // selected_parental_control cleared.
        if (userDetails == null || userDetails.getAgeBlock() == null || userDetails.getAgeBlock().isEmpty() || userDetails.getAgeBlock().equals("0")) {
            PreferenceHelper.getInstance(BibliFilterActivity.this).putBoolean("selected_parental_control", false);
        }
        // Rebuilds languages in the same sorted order with the "all" row first, so the positions
        // checked below match what LanguageAdapter shows.
        languages.clear();
        languages = database.queryLanguages();
        if (languages.size() > 0) {
            GetLanguages temp = new GetLanguages();
            temp.setLang(getResources().getString(R.string.all));
            languages = database.queryLanguages();
            Collections.sort(languages);
            languages.add(0, temp);
        }
        // The immediate reset applies when an age block other than "0" is set or the temporary
        // rating is the default "8". Otherwise the else branch asks for a password.
        if ((userDetails.getAgeBlock() != null && !userDetails.getAgeBlock().isEmpty() && !userDetails.getAgeBlock().equals("0")) || PreferenceHelper.getInstance(BibliFilterActivity.this).getString("temp_parental_control", "8").equals("8")) {
            for (int i = 0; i < languages.size(); i++) {
                if (i == 0) {
                    languageList.setSelected(true);
                    languageList.setSelection(i);
                    languageList.setItemChecked(i, true);
                } else if (i > 0) {
                    languageList.setSelected(false);
                    languageList.setSelection(i);
                    languageList.setItemChecked(i, false);
                }
            }
            languageAdapter.notifyDataSetChanged();
            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("store_language", "");
            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("lang_selected_pos", "");
            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("lang_selected_pos", "0");
            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("store_language", "" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("store_language_first_time"));
            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("showMagazines", "1");
            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("filteredMagazines", "1");

            // filter_grey is chosen only when the view is not gold-only, store_language equals
            // store_language_first_time and the account rating is "8". Any other state shows
            // ic_home_filter_grey. filteredMagazines and store_language were just set, so the
            // outcome here depends on the account rating.
            if (!PreferenceHelper.getInstance(BibliFilterActivity.this).getString("filteredMagazines").equals("2") && PreferenceHelper.getInstance(BibliFilterActivity.this).getString("store_language", "mag_lang='All'").equals("" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("store_language_first_time")) && userDetails.getAgeRating().equals("8"))
                filterImage.setBackgroundResource(R.drawable.filter_grey);
            else
                filterImage.setBackgroundResource(R.drawable.ic_home_filter_grey);

            Intent intent = new Intent();
            setResult(116, intent);
            BibliFilterActivity.this.finish();
        } else {
            // Loads the temporary rating and the stored password so the dialog chosen below sees
            // current values. A non-numeric temporary rating makes parseInt throw, and -1 opens
            // neither dialog.
            parentalAge = Integer.parseInt(PreferenceHelper.getInstance(BibliFilterActivity.this).getString("temp_parental_control", "8"));
            password = PreferenceHelper.getInstance(BibliFilterActivity.this).getString("your_password");
            if (parentalAge != -1) {
                if (password.equals("")) {
                    if (canShowAddPasswordDialog) {
                        canShowAddPasswordDialog = false;
                        showAddPasswordDialog();
                    }
                } else {
                    if (canShowSavePasswordDialog) {
                        canShowSavePasswordDialog = false;
                        showSavePasswordDialog(languageList, languageAdapter);
                    }
                }
            }
        }
    }

    /**
     * Collects the code of each checked language, comma-terminated. It is appended to by every
     * saveLanguageSelection call and not cleared in this class, and the OK task passes it to
     * trackFilterChange.
     */
    StringBuffer langCodesBuffer = new StringBuffer();

    /**
     * Turns the checked rows into three stored forms. lang_selected_pos holds positions,
     * fav_language holds a mag_lang='...' OR clause built from labels cut at the first "(", and
     * store_language holds the codes joined by commas. For example, rows 2 and 5 labelled "English
     * (12)" and "Hindi" with codes en and hi give "2,5", "mag_lang='English ' OR mag_lang='Hindi'"
     * and "en,hi". It runs on the UI thread through onProgressUpdate.
     */
    private void saveLanguageSelection(ListView languageList) {
        // Both keys are blanked before being rebuilt below.
        PreferenceHelper.getInstance(BibliFilterActivity.this).putString("store_language", "");
        PreferenceHelper.getInstance(BibliFilterActivity.this).putString("lang_selected_pos", "");

        int count = languageList.getCount();

        SparseBooleanArray checked = languageList.getCheckedItemPositions();
        selectedLanguageCodes.clear();
        selectedLanguageNames.clear();

        StringBuffer b = new StringBuffer();

        // A checked row always adds its position and label. A null or empty code adds nothing to
        // selectedLanguageCodes.
        for (int i = 0; i < count; i++)

            if (checked.get(i)) {
                b.append(i);
                b.append(",");
                langCodesBuffer = langCodesBuffer.append(languages.get(i).getLang_code()).append(",");
                DebugLog.logDebug("b", "" + b);
                String tag = languageNames.get(i);
                String[] langData = tag.split("\\(");
                DebugLog.logDebug("item", "langggg" + langData[0]);
                selectedLanguageNames.add(langData[0]);
                String storedLanguage = languages.get(i).getLang_code();
                if (storedLanguage != null && !storedLanguage.equalsIgnoreCase("")) {
                    selectedLanguageCodes.add(storedLanguage);
                }
            }

        // When no checked row had a code, row 0 is checked and its label stands in
        // selectedLanguageCodes, so store_language ends up holding that label. If row 0 was itself
        // the only checked row, b becomes "0,0," and "0,0" is stored.
        if (selectedLanguageCodes.size() <= 0) {
            languageList.setSelected(true);
            languageList.setSelection(0);
            languageList.setItemChecked(0, true);
            b.append(0);
            b.append(",");
            String tag = languageNames.get(0);
            selectedLanguageCodes.add(tag);
        }

        // Drops the trailing comma. b is never empty at this point: either a checked row appended
        // to it or the fallback above did.
        String finalpos = b.substring(0, b.length() - 1);
        DebugLog.logDebug("pref", "" + finalpos);
        PreferenceHelper.getInstance(BibliFilterActivity.this).putString("lang_selected_pos", "" + finalpos);
        DebugLog.logDebug("languageSaveArrayList", "" + selectedLanguageCodes);

        StringBuffer mLanguages = new StringBuffer(200);
        for (String lang : selectedLanguageNames) {
            mLanguages.append("mag_lang=");
            // Each single quote in a label becomes a backslash and a double quote before the label
            // is wrapped in single quotes.
            String newlang = lang.replace("'", "\\\"");
            mLanguages.append("'" + newlang + "'");
            mLanguages.append(" OR ");
        }
        String result = "";
        // Removes the final " OR ", which is four characters. With no labels, the clause is the
        // literal mag_lang='All'.
        if (mLanguages.length() > 0) {
            result = mLanguages.substring(0, mLanguages.length() - 4);
        } else {
            result = "mag_lang='All'";
        }

        // The "all" clause is replaced by store_language_first_time when stored as fav_language.
        if (result.equals("mag_lang='All'")) {
            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("fav_language", "" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("store_language_first_time"));
        } else {
            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("fav_language", "" + result);
        }

        StringBuffer langCodeBuffer = new StringBuffer();
        // The size check keeps deleteCharAt away from an empty buffer. After the fallback above
        // the list always has at least one entry.
        if (selectedLanguageCodes != null && selectedLanguageCodes.size() > 0) {
            for (String langCode : selectedLanguageCodes) {
                langCodeBuffer.append(langCode + ",");
            }
            String languageCodes = langCodeBuffer.deleteCharAt(langCodeBuffer.length() - 1).toString();
            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("store_language", "" + languageCodes);
        }

    }

    /**
     * Shows a long snackbar on coordinateLayout with an OK action whose handler is empty. Nothing
     * is shown while the activity is finishing or before init has found the layout. Concatenating
     * with "" turns a null message into the text "null".
     */
    private void showSnackbar(String getmesg) {
        if (!isFinishing() && coordinateLayout != null) {
            Snackbar snackbar = Snackbar
                    .make(coordinateLayout, "" + getmesg, Snackbar.LENGTH_LONG)
                    .setAction("OK", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(Color.WHITE);
            // Changing message text color
            View sbView = snackbar.getView();
            // Uses the Material library's snackbar_text id to reach the message view for the
            // gravity and yellow text.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setGravity(Gravity.FILL);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Keeps the "all" row exclusive. Tapping any other row unchecks row 0, and tapping row 0
     * unchecks every other row. The tapped row's own check state is left to the ListView. Opening
     * the language tab calls this again, replacing the listener with an equivalent one.
     */
    private void setupLanguageItemClick(final ListView languageList, LanguageAdapter languageAdapter) {
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    languageList.setItemChecked(0, false);
                } else {

                    // Starts at 1 so row 0, just tapped, keeps its state.
                    for (int i = 1; i < languages.size(); i++) {
                        languageList.setItemChecked(i, false);
                    }
                }
            }
        });
    }

    /**
     * Opens the database, sizes the detail panels, finds the views, fills the language list and
     * installs the handlers. Panel height is 40% of AppUtils.getScreenSize's height by default,
     * 50% in landscape for screen type "3", and the full display height in portrait for type "1".
     * For example, p.y = 1600 gives 640 pixels at 40%. It must run after setContentView and after
     * screenType is set, as onCreate arranges.
     */
    private void init() {
        database = new MagazineDao(BibliFilterActivity.this);
        // Falls back to opening the database for writing when openDatabase does not return an open
        // database.
        if (!database.openDatabase().isOpen())
            database.openWritableDatabase();

        Point p = AppUtils.getScreenSize(this);
        int height;
        int orientation = getResources().getConfiguration().orientation;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!screenType.equalsIgnoreCase("1")) {
                height = (p.y * 40) / 100;
            } else {
                height = metrics.heightPixels;
            }
        } else {
            if (screenType.equalsIgnoreCase("3")) {
                height = (p.y * 50) / 100;
            } else {
                height = (p.y * 40) / 100;
            }
        }

        LinearLayout filterlayout_magazines = (LinearLayout) findViewById(R.id.mFilterMagazines);
        final LinearLayout filterLayout_languages = (LinearLayout) findViewById(R.id.mFilterLanguages);
        final LinearLayout filterLayout_parentalControl = (LinearLayout) findViewById(R.id.mFilterParentalControl);
        // The magazine and parental header views are hidden, so only the language tab header is
        // visible at start. Their click handlers below are still installed.
        filterlayout_magazines.setVisibility(View.GONE);
        filterLayout_parentalControl.setVisibility(View.GONE);

        final LinearLayout languagelayout = (LinearLayout) findViewById(R.id.layout_language);
        final LinearLayout storelayout = (LinearLayout) findViewById(R.id.layout_store);
        final LinearLayout parentallayout = (LinearLayout) findViewById(R.id.layout_parental);
        final LinearLayout magazineslayout = (LinearLayout) findViewById(R.id.layout_magazines);
        final LinearLayout closeFilter = (LinearLayout) findViewById(R.id.mBtCloseFilter);
        final LinearLayout allMagazines = (LinearLayout) findViewById(R.id.mBtnallMagazines);
        LinearLayout onlyGoldMagazines = (LinearLayout) findViewById(R.id.mBtnOnlyEvrorexGold);
        LinearLayout mobileLinearFilterParentControl = (LinearLayout) findViewById(R.id.mLinearFilterMobileParent);
        Button ok = (Button) findViewById(R.id.mBtnOk);
        allImage = (ImageView) findViewById(R.id.mImageall);
        coordinateLayout = (LinearLayout) findViewById(R.id.coordinateLayout);
        goldImage = (ImageView) findViewById(R.id.mImageEvrorexGold);
        TextView cancel = (TextView) findViewById(R.id.mBtnCancel);
        Button reset = (Button) findViewById(R.id.mBtnRestFilter);
        filterImage = (ImageView) findViewById(R.id.mFilterimg_dialog);
        LinearLayout parentalDetailBoard = (LinearLayout) findViewById(R.id.layout_ParentalDetailboard);
        LinearLayout languageDetailBoard = (LinearLayout) findViewById(R.id.layout_LanguageDetailboard);
        LinearLayout filterMagazineBoard = (LinearLayout) findViewById(R.id.linearFilterMagazines);
        // lp carries the computed panel height. params is the display width minus 22 dp, used only
        // by the mobile layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (metrics.widthPixels - AppUtils.dpToPixels(22.0F, BibliFilterActivity.this)), android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // Mobile layout: the parental container takes the width params, and the magazine board is
        // given a height of display width plus 200 pixels (1080 gives 1280). The other layouts
        // give all three boards the computed height.
        if (screenType.equalsIgnoreCase("1")) {
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (metrics.widthPixels + 200));
            mobileLinearFilterParentControl.setLayoutParams(params);
            filterMagazineBoard.setLayoutParams(params2);
        } else {
            filterMagazineBoard.setLayoutParams(lp);
            parentalDetailBoard.setLayoutParams(lp);
            languageDetailBoard.setLayoutParams(lp);
        }
        final ListView languageList = (ListView) findViewById(R.id.language_list);
        final LanguageAdapter adapter = new LanguageAdapter(this);
        final ListView parentalControlOptionsList = (ListView) findViewById(R.id.parentalControl_option_list);
        // Loaded before the icon check below, which reads the account rating from it.
        userDetails = database.getUserDetails();
        populateLanguageList(languageList, adapter);
        setupLanguageItemClick(languageList, adapter);
        // Unlike the later icon checks, this one compares store_language with the literal all
        // clause, and a null account rating counts as the default.
        if (!PreferenceHelper.getInstance(this).getString("filteredMagazines").equals("2") && PreferenceHelper.getInstance(this).getString("store_language", "mag_lang='All'").equals("mag_lang='All'") && (userDetails.getAgeRating() == null || userDetails.getAgeRating().equals("8")))
            filterImage.setBackgroundResource(R.drawable.filter_grey);
        else
            filterImage.setBackgroundResource(R.drawable.ic_home_filter_grey);


        // On the first visit the magazine view defaults to all. temp_parental_control is seeded
        // from parental_age, or both are set to "8" when parental_age is empty. The flag is
        // cleared so this block runs once.
        if (PreferenceHelper.getInstance(this).getBoolean("first_time_filter")) {
            PreferenceHelper.getInstance(this).putBoolean("first_time_filter", false);
            PreferenceHelper.getInstance(this).putString("filteredMagazines", "1");
            allImage.setBackgroundResource(R.drawable.radio_active);
            if (PreferenceHelper.getInstance(this).getString("parental_age").equals("")) {
                PreferenceHelper.getInstance(this).putString("temp_parental_control", "8");
                PreferenceHelper.getInstance(this).putString("parental_age", "8");
            } else {
                PreferenceHelper.getInstance(this).putString("temp_parental_control", PreferenceHelper.getInstance(this).getString("parental_age"));
            }
        }
        // filteredMagazines "1" marks the all radio. Any other value marks gold and sets
        // magazineView to 1, which the OK analytics read.
        if (PreferenceHelper.getInstance(this).getString("filteredMagazines").equalsIgnoreCase("1")) {
            allImage.setBackgroundResource(R.drawable.radio_active);
        } else {
            goldImage.setBackgroundResource(R.drawable.radio_active);
            magazineView = 1;
        }
        languagelayout.setVisibility(View.VISIBLE);
        // Language tab. currentTab 0 picks the event OK sends, and the tab panels are swapped by
        // visibility.
        filterLayout_languages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 0;
                magazineslayout.setVisibility(View.GONE);
                storelayout.setVisibility(View.GONE);
                parentallayout.setVisibility(View.GONE);
                filterlayout_magazines.setBackgroundColor(Color.WHITE);
                filterLayout_parentalControl.setBackgroundColor(Color.WHITE);
                languagelayout.setVisibility(View.VISIBLE);
                filterLayout_languages.setBackgroundColor(Color.parseColor(highlightColor));

                setupLanguageItemClick(languageList, adapter);

                HashMap<String, Object> mDeviceParamName = new HashMap<String, Object>();
                mDeviceParamName.put("OS", "Android");
                mDeviceParamName.put("Type", "Language Page");
                mDeviceParamName.put("Action", "Filter Page - Language");
                mDeviceParamName.put("Page", "Filter Page");
                AppUtils.trackAppClick(BibliFilterActivity.this, mDeviceParamName);

                HashMap<String, Object> mDeviceParamName1 = new HashMap<String, Object>();
                mDeviceParamName1.put("Page", "Magazine filter - Language");
                mDeviceParamName1.put("OS", "Android");
                AppUtils.trackPageVisit(BibliFilterActivity.this, mDeviceParamName1);
            }
        });

        // Parental tab. It reloads the password and options on every open, then sets parentalAge
        // from parental_age when selected_parental_control is set. Otherwise it uses
        // temp_parental_control, which is also written to the database. A non-numeric value lands
        // in the catch, which stores the referral preference's referrer_age_rating (default "8")
        // as parental_age and age_rating, while parentalAge keeps its prior value.
        filterLayout_parentalControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 1;
                magazineslayout.setVisibility(View.GONE);
                languagelayout.setVisibility(View.GONE);
                storelayout.setVisibility(View.GONE);
                filterlayout_magazines.setBackgroundColor(Color.WHITE);
                filterLayout_languages.setBackgroundColor(Color.WHITE);
                parentallayout.setVisibility(View.VISIBLE);
                filterLayout_parentalControl.setBackgroundColor(Color.parseColor(highlightColor));

                password = PreferenceHelper.getInstance(BibliFilterActivity.this).getString("your_password");

                parentalOptions = getResources().getStringArray(R.array.parental_control);
                setPasswordButton = (Button) findViewById(R.id.btnSetPass);
                saveButton = (Button) findViewById(R.id.btnSave);

                DebugLog.logDebug("valuesCantrol", "" + parentalOptions);

                try {
                    // An existing password relabels the save button as a reset-password action.
                    if (password != null && !password.equals("")) {
                        saveButton.setText(getResources().getString(R.string.reset_password));
                    }
                    if (PreferenceHelper.getInstance(BibliFilterActivity.this).getBoolean("selected_parental_control")) {
                        parentalAge = Integer.parseInt(PreferenceHelper.getInstance(BibliFilterActivity.this).getString("parental_age", "8"));
                    } else {
                        parentalAge = Integer.parseInt(PreferenceHelper.getInstance(BibliFilterActivity.this).getString("temp_parental_control"));

                        DebugLog.logDebug("parental_control", "@@@@@" + parentalAge);
                        ContentValues cv = new ContentValues();
                        cv.put("age_rating", parentalAge);
                        database.saveUserDetails(cv);
                    }
                } catch (NumberFormatException e) {
                    CrashReporter.recordException2(e);
                    SharedPreferences pref = getSharedPreferences("referral", Context.MODE_PRIVATE);
                    String ageRating = pref.getString("referrer_age_rating", "8");
                    PreferenceHelper.getInstance(BibliFilterActivity.this).putString("parental_age", ageRating);
                    ContentValues cv = new ContentValues();
                    cv.put("age_rating", ageRating);
                    database.saveUserDetails(cv);

                    e.printStackTrace();
                }
                // Runs on every open of this tab, creating a fresh adapter and replacing the list
                // and button listeners.
                setupParentalControl(parentalControlOptionsList, languageList, adapter);


                HashMap<String, Object> mDeviceParamName = new HashMap<String, Object>();
                mDeviceParamName.put("OS", "Android");
                mDeviceParamName.put("Type", "Parental Control Page");
                mDeviceParamName.put("Action", "Filter Page - Parental Control");
                mDeviceParamName.put("Page", "Filter Page");
                AppUtils.trackAppClick(BibliFilterActivity.this, mDeviceParamName);

                HashMap<String, Object> mDeviceParamName1 = new HashMap<String, Object>();
                mDeviceParamName1.put("Page", "Magazine filter - Parental Control");
                mDeviceParamName1.put("OS", "Android");
                AppUtils.trackPageVisit(BibliFilterActivity.this, mDeviceParamName1);
            }
        });

        // Magazine tab. currentTab 2 makes OK report the all or gold choice held in magazineView.
        filterlayout_magazines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 2;
                storelayout.setVisibility(View.GONE);
                parentallayout.setVisibility(View.GONE);
                languagelayout.setVisibility(View.GONE);
                filterLayout_languages.setBackgroundColor(Color.WHITE);
                filterLayout_parentalControl.setBackgroundColor(Color.WHITE);
                magazineslayout.setVisibility(View.VISIBLE);
                filterlayout_magazines.setBackgroundColor(Color.parseColor(highlightColor));

                HashMap<String, Object> mDeviceParamName = new HashMap<String, Object>();
                mDeviceParamName.put("OS", "Android");
                mDeviceParamName.put("Type", "Magazine View Settings");
                mDeviceParamName.put("Action", "Filter Page - Magazines");
                mDeviceParamName.put("Page", "Filter Page");
                AppUtils.trackAppClick(BibliFilterActivity.this, mDeviceParamName);

                HashMap<String, Object> mDeviceParamName1 = new HashMap<String, Object>();
                mDeviceParamName1.put("Page", "Magazine filter - Magazines");
                mDeviceParamName1.put("OS", "Android");
                AppUtils.trackPageVisit(BibliFilterActivity.this, mDeviceParamName1);
            }
        });

        // Only showMagazines changes here. filteredMagazines takes its value when OK copies
        // showMagazines over.
        allMagazines.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                magazineView = 0;

                PreferenceHelper.getInstance(BibliFilterActivity.this).putString("showMagazines", "1");

                allImage.setBackgroundResource(R.drawable.radio_active);
                goldImage.setBackgroundResource(R.drawable.radio);

            }
        });

        onlyGoldMagazines.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                magazineView = 1;
                PreferenceHelper.getInstance(BibliFilterActivity.this).putString("showMagazines", "2");

                allImage.setBackgroundResource(R.drawable.radio);
                goldImage.setBackgroundResource(R.drawable.radio_active);
            }
        });

        // Sends one analytics event for the current tab, then commits on an AsyncTask: view and
        // rating preferences and age_rating in the background, and, through publishProgress, the
        // language selection on the UI thread. onPostExecute updates the filter icon and finishes
        // with result 116 only when exactly one language entry was saved. Otherwise a toast is
        // shown and the screen stays open.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 0) {
                    HashMap<String, Object> mDeviceParamName1 = new HashMap<String, Object>();
                    mDeviceParamName1.put("OS", "Android");
                    mDeviceParamName1.put("Type", "Language Page");
                    mDeviceParamName1.put("Action", "Filter Page - Language Change");
                    mDeviceParamName1.put("Page", "Filter Page");
                    AppUtils.trackAppClick(BibliFilterActivity.this, mDeviceParamName1);
                } else if (currentTab == 1) {
                    HashMap<String, Object> mDeviceParamName1 = new HashMap<String, Object>();
                    mDeviceParamName1.put("OS", "Android");
                    mDeviceParamName1.put("Type", "Parental Control Page");
                    mDeviceParamName1.put("Action", "Filter Page - Parental Control Change");
                    mDeviceParamName1.put("Page", "Filter Page");
                    AppUtils.trackAppClick(BibliFilterActivity.this, mDeviceParamName1);
                } else if (currentTab == 2) {

                    if (magazineView == 0) {
                        HashMap<String, Object> mDeviceParamName1 = new HashMap<String, Object>();
                        mDeviceParamName1.put("OS", "Android");
                        mDeviceParamName1.put("Type", "Magazine View Settings");
                        mDeviceParamName1.put("Action", "Filter Page - Magazines All");
                        mDeviceParamName1.put("Page", "Filter Page");
                        AppUtils.trackAppClick(BibliFilterActivity.this, mDeviceParamName1);
                    } else if (magazineView == 1) {
                        HashMap<String, Object> mDeviceParamName1 = new HashMap<String, Object>();
                        mDeviceParamName1.put("OS", "Android");
                        mDeviceParamName1.put("Type", "Magazine View Settings");
                        mDeviceParamName1.put("Action", "Filter Page - Magazines Only MG");
                        mDeviceParamName1.put("Page", "Filter Page");
                        AppUtils.trackAppClick(BibliFilterActivity.this, mDeviceParamName1);
                    }
                }

                new AsyncTask<Void, ListView, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Clearing selected_parental_control means later reads of the rating fall
                        // back to temp_parental_control. An empty showMagazines is saved as view
                        // "1".
                        PreferenceHelper.getInstance(BibliFilterActivity.this).putBoolean("myinterest_changed", true);
                        PreferenceHelper.getInstance(BibliFilterActivity.this).putBoolean("selected_parental_control", false);
                        if (!PreferenceHelper.getInstance(BibliFilterActivity.this).getString("showMagazines").equals("")) {
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("filteredMagazines", PreferenceHelper.getInstance(BibliFilterActivity.this).getString("showMagazines"));
                        } else
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("filteredMagazines", "1");

                        if (languageSaving) {
                            languageSaving = false;
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("showMagazines", "1");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("filteredMagazines", "1");
                            for (int i = 0; i < languages.size(); i++) {
                                if (i == 0) {
                                    languageList.setSelected(true);
                                    languageList.setSelection(i);
                                    languageList.setItemChecked(i, true);
                                } else if (i > 0) {
                                    languageList.setSelected(false);
                                    languageList.setSelection(i);
                                    languageList.setItemChecked(i, false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("store_language", "");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("lang_selected_pos", "");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("lang_selected_pos", "0");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("store_language", "" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("store_language_first_time"));
                        }
                        // -1 means no rating was picked in this session. temp_parental_control
                        // takes parental_age when that is set, and parental_age then takes
                        // temp_parental_control, defaulting to "8". In both branches age_rating in
                        // the database is set from temp_parental_control.
                        if (parentalAge == -1) {
                            if (!PreferenceHelper.getInstance(BibliFilterActivity.this).getString("parental_age").equals(""))
                                PreferenceHelper.getInstance(BibliFilterActivity.this).putString("temp_parental_control", "" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("parental_age"));

                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("parental_age", "" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("temp_parental_control", "8"));
                            ContentValues cv = new ContentValues();
                            cv.put("age_rating", PreferenceHelper.getInstance(BibliFilterActivity.this).getString("temp_parental_control"));
                            database.saveUserDetails(cv);
                        } else {
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("temp_parental_control", "" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("parental_age"));
                            ContentValues cv = new ContentValues();
                            cv.put("age_rating", PreferenceHelper.getInstance(BibliFilterActivity.this).getString("temp_parental_control"));
                            database.saveUserDetails(cv);
                        }
                        // Hands the list to onProgressUpdate, which runs saveLanguageSelection on
                        // the UI thread where the ListView state is read.
                        publishProgress(languageList);
                        // Reloaded so the analytics call and onPostExecute's icon check see the
                        // rating just written.
                        userDetails = database.getUserDetails();
                        String apikey = SessionUtils.getFlurryKey();
                        // Any exception from the analytics session is passed to CrashReporter and
                        // does not stop the task, so onPostExecute still runs.
                        try {
                            FlurryAgent.onStartSession(BibliFilterActivity.this);
                            String filter = "";

                            // "1" is reported as All and "2" as the gold-only label. Any other
                            // value is reported as an empty string.
                            if (PreferenceHelper.getInstance(BibliFilterActivity.this).getString("filteredMagazines").equals("1"))
                                filter = "All";
                            else if (PreferenceHelper.getInstance(BibliFilterActivity.this).getString("filteredMagazines").equals("2"))
                                filter = "Only Evrorex Gold";
                            new EventTracker(BibliFilterActivity.this).trackFilterChange(PreferenceHelper.getInstance(BibliFilterActivity.this).getString("androidid"), langCodesBuffer, "" + userDetails.getAgeRating(), "" + filter, "" + userDetails.getUserID(), "" + userDetails.getCountry_Code());
                            FlurryAgent.onEndSession(BibliFilterActivity.this);
                        } catch (Exception e) {
                            CrashReporter.recordException2(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        // Compares store_language with store_language_first_time, the value the
                        // reset paths store for the "all" row.
                        if (!PreferenceHelper.getInstance(BibliFilterActivity.this).getString("filteredMagazines").equals("2") && PreferenceHelper.getInstance(BibliFilterActivity.this).getString("store_language", "mag_lang='All'").equals("" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("store_language_first_time")) && userDetails.getAgeRating().equals("8"))
                            filterImage.setBackgroundResource(R.drawable.filter_grey);
                        else
                            filterImage.setBackgroundResource(R.drawable.ic_home_filter_grey);

                        // After a save the list holds at least one entry, so the toast covers
                        // every case of two or more.
                        if (selectedLanguageCodes.size() > 0 && selectedLanguageCodes.size() <= 1) {
                            Intent intent = new Intent();
                            setResult(116, intent);
                            BibliFilterActivity.this.finish();
                        } else
                            Toast.makeText(BibliFilterActivity.this, "You Should Not Select More Than 1 Languages", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onProgressUpdate(ListView... progress) {
                        super.onProgressUpdate(progress);
                        // progress[0] is the languageList passed to publishProgress.
                        saveLanguageSelection(progress[0]);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        });

        // finish only schedules closing, so the preference write after it still runs. For accounts
        // without an age block, selected_parental_control is cleared.
        closeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closed = true;
                finish();
                if (userDetails == null || userDetails.getAgeBlock() == null || userDetails.getAgeBlock().isEmpty() || userDetails.getAgeBlock().equals("0"))
                    PreferenceHelper.getInstance(BibliFilterActivity.this).putBoolean("selected_parental_control", false);
            }
        });

        // Unlike the close button, cancel clears selected_parental_control whatever the account's
        // age block.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closed = true;
                PreferenceHelper.getInstance(BibliFilterActivity.this).putBoolean("selected_parental_control", false);
                finish();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // resetFilters either finishes at once or opens a password dialog, depending on
                // the age block and temporary rating.
                resetFilters(languageList, adapter);
            }
        });
    }

    /**
     * <<< AddPassword Dialog
     */
    public void showAddPasswordDialog() {
        // Creates the first password. Both fields must be filled and match ignoring case; then
        // your_password is stored and the save button relabelled. With pendingChange set and
        // parental_age not "8", the magazine view and rating return to defaults and age_rating is
        // written. Otherwise parentalAge is stored as parental_age, with 4 saved as 8, and
        // selected_parental_control is set. Empty or differing entries keep the dialog open with a
        // snackbar.
        final Dialog dialog = new Dialog(BibliFilterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settingsscreen_addparental);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout closeBtn = (LinearLayout) dialog.findViewById(R.id.closebtn);
        final EditText newPassword = (EditText) dialog.findViewById(R.id.new_password);
        final EditText retypePassword = (EditText) dialog.findViewById(R.id.reType_password);
        Button btnSave = (Button) dialog.findViewById(R.id.save_password);
        RelativeLayout relativeParentalControl = (RelativeLayout) dialog.findViewById(R.id.relative_SetPAssword);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                canShowAddPasswordDialog = true;
                dialog.dismiss();
            }
        });

        // Fires for every dismissal, including the successful save, so the flag is always
        // restored.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canShowAddPasswordDialog = true;
            }
        });

        dialog.show();
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pass1 = newPassword.getText().toString();
                String pass2 = retypePassword.getText().toString();

                if (!pass1.equals("") && !pass2.equals("")) {
                    if (pass1.equalsIgnoreCase(pass2)) {
                        PreferenceHelper.getInstance(BibliFilterActivity.this).putString("your_password", pass1);
                        if (saveButton != null)
                            saveButton.setText(getResources().getString(R.string.reset_password));
                        // Tests the stored parental_age rather than parentalAge, so a reset is
                        // completed only when the saved rating is not already the default.
                        if (!PreferenceHelper.getInstance(BibliFilterActivity.this).getString("parental_age").equals("8") && pendingChange) {
                            pendingChange = false;
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("showMagazines", "1");
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("filteredMagazines", "1");
                            parentalAge = 8;
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("parental_age", "8");
                            ContentValues cv = new ContentValues();
                            cv.put("age_rating", "" + PreferenceHelper.getInstance(BibliFilterActivity.this).getString("parental_age", "8"));
                            database.saveUserDetails(cv);
                        } else {
                            if (parentalAge == 4) {
                                parentalAge = 8;
                            }
                            pendingChange = false;
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putBoolean("selected_parental_control", true);
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("parental_age", "" + parentalAge);

                        }
                        // Refreshing the cache means the next rating change goes to
                        // showSavePasswordDialog instead of asking to create a password again.
                        password = PreferenceHelper.getInstance(BibliFilterActivity.this).getString("your_password", "0");
                        dialog.dismiss();
                    } else {
                        showSnackbar(getResources().getString(R.string.missmatch));
                    }
                } else if (pass1.equals("") || pass2.equals("")) {
                    showSnackbar(getResources().getString(R.string.please_fill_all_the_feilds));
                }
            }
        });
    }

    // SetPassword Dialog>>>
    public void showSetPasswordDialog() {
        // Changes an existing password. The current entry must equal the cached password exactly,
        // and the two new entries must match exactly. Success stores and reloads your_password,
        // dismisses the dialog and confirms with a snackbar. Each kind of failure keeps the dialog
        // open with its own message. Outside taps dismiss this dialog, which also resets
        // canShowSetPasswordDialog through the dismiss listener.
        final AppCompatDialog dialog = new AppCompatDialog(BibliFilterActivity.this);
        dialog.setContentView(R.layout.settingsscreen_setpswd);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The transparent window background lets the layout's own shape show as the dialog
        // outline.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        TextView closeBtn = (TextView) dialog.findViewById(R.id.closebtn);
        final EditText currentPassword = (EditText) dialog.findViewById(R.id.current_password);
        final EditText newPassword = (EditText) dialog.findViewById(R.id.newSet_password);
        final EditText reEnterPassword = (EditText) dialog.findViewById(R.id.reEnter_password);
        Button btnSave = (Button) dialog.findViewById(R.id.save_password);

        // Focusing a field sets its text colour to black.
        currentPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    currentPassword.setTextColor(Color.BLACK);
            }
        });
        newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    newPassword.setTextColor(Color.BLACK);
            }
        });
        reEnterPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    reEnterPassword.setTextColor(Color.BLACK);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canShowSetPasswordDialog = true;
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canShowSetPasswordDialog = true;
            }
        });

        dialog.show();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                String currentpass = currentPassword.getText().toString();
                String pass1 = newPassword.getText().toString();
                String pass2 = reEnterPassword.getText().toString();

                if (!currentpass.isEmpty() && !pass1.isEmpty() && !pass2.isEmpty()) {
                    // Compared against the cached password field, which the parental tab and the
                    // other dialogs keep in step with your_password.
                    if (currentpass.contentEquals(password)) {

                        if (pass1.contentEquals(pass2)) {
                            PreferenceHelper.getInstance(BibliFilterActivity.this).putString("your_password", pass1);
                            password = PreferenceHelper.getInstance(BibliFilterActivity.this).getString("your_password", "0");

                            dialog.dismiss();
                            showSnackbar(getResources().getString(R.string.password_changed_successfully));
                        } else {
                            showSnackbar(getResources().getString(R.string.missmatch));
                        }
                    } else {
                        showSnackbar(getResources().getString(R.string.do_not_match_old_pass));
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.please_fill_all_the_feilds));
                }
            }
        });

    }

    /**
     * Row cache shared by both adapters. LanguageAdapter fills only nameView, and
     * ParentalControlAdapter fills only optionView.
     */
    private class ViewHolder {
        private CheckedTextView optionView;
        private CheckedTextView nameView;
    }

    /**
     * 0 is the language tab, 1 the parental tab and 2 the magazine tab. It decides which analytics
     * event OK sends.
     */
    private int currentTab = 0;
    /**
     * 0 for all magazines and 1 for gold-only. It is set by the radios and by init from
     * filteredMagazines, and only read for analytics.
     */
    private int magazineView = 0;

    /**
     * For accounts without an age block, selected_parental_control is cleared on destruction, the
     * same rule the close button and resetFilters apply.
     */
    @Override
    protected void onDestroy() {
        languageSaving = false;
        if (userDetails == null || userDetails.getAgeBlock() == null || userDetails.getAgeBlock().isEmpty() || userDetails.getAgeBlock().equals("0"))
            PreferenceHelper.getInstance(BibliFilterActivity.this).putBoolean("selected_parental_control", false);
        super.onDestroy();
    }

    /**
     * screen_type "1" chooses the mobile layout. init needs both screenType and the layout's
     * views, so both are set up first. The page-visit and click events match those sent when the
     * language tab is opened, since that tab is the one shown at start.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        screenType = getResources().getString(R.string.screen_type);
        if (!screenType.equalsIgnoreCase("1"))
            setContentView(R.layout.filter_magazines);
        else
            setContentView(R.layout.filter_magazines_mobile);
        init();

        HashMap<String, Object> mDeviceParamName1 = new HashMap<String, Object>();
        mDeviceParamName1.put("Page", "Magazine filter - Language");
        mDeviceParamName1.put("OS", "Android");
        AppUtils.trackPageVisit(BibliFilterActivity.this, mDeviceParamName1);

        HashMap<String, Object> mDeviceParamName2 = new HashMap<String, Object>();
        mDeviceParamName2.put("OS", "Android");
        mDeviceParamName2.put("Type", "Language Page");
        mDeviceParamName2.put("Action", "Filter Page - Language");
        mDeviceParamName2.put("Page", "Filter Page");
        AppUtils.trackAppClick(BibliFilterActivity.this, mDeviceParamName2);
    }

    /**
     * Reads the activity's languages field on every call, so it follows populateLanguageList and
     * resetFilters when they replace that list and notifyDataSetChanged runs. Item ids are simply
     * positions.
     */
    public class LanguageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public LanguageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                // Rows are inflated once and reused through the ViewHolder tag. Only the label
                // text changes per position.
                rowView = inflater.inflate(R.layout.settingsscreen_list, null);
                holder = new ViewHolder();
                holder.nameView = (CheckedTextView) rowView.findViewById(R.id.countryName);
                rowView.setTag(holder);
            } else
                holder = (ViewHolder) rowView.getTag();

            String selectedItem = languages.get(position).getLang();

            // U+200E is the left-to-right mark, which keeps each label's direction fixed when
            // names in different scripts are mixed.
            holder.nameView.setText("\u200E" + selectedItem);
            return rowView;
        }
    }

    /**
     * Renders each parentalOptions entry as HTML in a CheckedTextView using the Hind-Light asset
     * font. The font is created only when a row view is first inflated, and reused rows keep it.
     */
    public class ParentalControlAdapter extends ArrayAdapter<String> {
        public ParentalControlAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            LayoutInflater inflater = getLayoutInflater();
            ViewHolder holder;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.settingsscreen_parentalcontrol, null);
                holder = new ViewHolder();
                holder.optionView = (CheckedTextView) rowView.findViewById(R.id.checkParentalControl);
                holder.optionView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hind-Light.ttf"));
                rowView.setTag(holder);
            } else
                holder = (ViewHolder) rowView.getTag();

            // Position indexes parentalOptions directly, the same array passed to the superclass
            // constructor.
            holder.optionView.setText(Html.fromHtml(parentalOptions[position]));

            return rowView;
        }
    }
}
