/*
 * Lets the user pick a language from those stored in the local database. The list starts with an
 * All entry whose code is empty, followed by French and English when present, then the rest in
 * database order. LanguageAdapter checks the entry that matches the stored preference. A selection
 * ends the activity with result code 100; the close button ends it without setting a result.
 */
package com.evrorex.biblimags.search;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetLanguages;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;

public class LanguageSelectActivity extends AppCompatActivity implements LanguageAdapter.OnLanguageSelectedListener {

    private MagazineDao dataStore;
    private RecyclerView languageList;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);
        dataStore = new MagazineDao(this);
        dataStore.openWritableDatabase();
        languageList = (RecyclerView) findViewById(R.id.recyclerview_languages);
        closeButton = (ImageView) findViewById(R.id.btnClose);
        ArrayList<GetLanguages> getLanguagesArrayList = dataStore.queryLanguages();
        ArrayList<GetLanguages> sortedList = new ArrayList<>();
        // tempList holds the entries not yet placed. Removing French and English from it keeps
        // them from appearing twice once the rest is appended.
        ArrayList<GetLanguages> tempList = new ArrayList<>();
        tempList.addAll(getLanguagesArrayList);
        final GetLanguages getLanguages = new GetLanguages();
        getLanguages.setLang_code("");
        getLanguages.setDisplay_name(getResources().getString(R.string.all));
        getLanguages.setLang(getResources().getString(R.string.all));
        getLanguages.setSelected(true);
        sortedList.add(getLanguages);

        // "All" first, then French and English, then the remaining languages
        for (GetLanguages getLanguage : getLanguagesArrayList) {
            // Only the first entry whose code equals fr, ignoring case, is moved up; the loop
            // stops there, and the English loop below works the same way.
            if (getLanguage.getLang_code().equalsIgnoreCase("fr")) {
                sortedList.add(getLanguage);
                tempList.remove(getLanguage);
                break;
            }
        }
        for (GetLanguages getLanguage : getLanguagesArrayList) {
            if (getLanguage.getLang_code().equalsIgnoreCase("en")) {
                sortedList.add(getLanguage);
                tempList.remove(getLanguage);
                break;
            }
        }
        sortedList.addAll(tempList);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageList.setHasFixedSize(true);
        LanguageAdapter languageAdapter = new LanguageAdapter(sortedList, this, this,
                PreferenceHelper.getInstance(this).getSelectedLanguage());
        languageList.setAdapter(languageAdapter);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onLanguageSelected(String languageCode) {
        // The code is not passed back, because the adapter has already written it to
        // PreferenceHelper before calling this method.
        setResult(100);
        finish();
    }
}
