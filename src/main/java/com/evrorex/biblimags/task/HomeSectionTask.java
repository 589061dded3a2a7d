/*
 * Loads the first page of magazines for one category from the cached magazine-lists service and
 * wraps them as a single home section for the home fragment. The query filters come from the
 * constructor fields. The gold flag field is rewritten in the background step before it is sent.
 * onPostExecute picks one of three listener methods to receive the result by matching the section
 * title.
 */
package com.evrorex.biblimags.task;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.fragment.HomeFragment;
import com.evrorex.biblimags.models.HomeSection;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.models.MagDataResponse;
import com.evrorex.biblimags.utils.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class HomeSectionTask extends BaseAsyncTask<String, Void, ArrayList<HomeSection>> {

    private String storeId;
    private String ageRating;
    private String language;
    private String categoryId;
    private String sectionTitle;
    private String goldFlag;

    private HomeSectionListener listener;

    public HomeSectionTask(String storeId,
                           String ageRating,
                           String language,
                           String categoryId,
                           HomeFragment fragment,
                           String sectionTitle,
                           String goldFlag) {

        this.storeId = storeId;
        this.ageRating = ageRating;
        this.language = language;
        this.categoryId = categoryId;
        this.sectionTitle = sectionTitle;
        this.goldFlag = goldFlag;

        listener = fragment;
    }

    @Override
    protected ArrayList<HomeSection> doInBackground(String... strings) {

        // page is fixed at "0", so only the first page of results is requested.
        HashMap<String, String> hashMapQuery = new HashMap<>();
        hashMapQuery.put("storeID", storeId);
        hashMapQuery.put("categoryID", categoryId);
        hashMapQuery.put("page", "0");
        hashMapQuery.put("age_rating", ageRating);

        ArrayList<HomeSection> sections = new ArrayList<>();

        // The lang filter is left out for null, for "All" and for the literal "mag_lang='All'", so
        // those requests cover every language.
        if (language != null && !language.equalsIgnoreCase("mag_lang='All'")) {
            if (!language.equalsIgnoreCase("All")) {
                hashMapQuery.put("lang", language);
            }
        }

        // A stored goldFlag of "2" is sent as gold "1". Any other value, including "1", is sent as
        // "0", and the field itself is overwritten.
        if (goldFlag.equals("2"))
            goldFlag = "1";
        else
            goldFlag = "0";

        hashMapQuery.put("gold", goldFlag);

        Call<MagDataResponse> call = ApiServiceFactory.createMagListsCachedAltService().getMagazinesBasedOnCategory(hashMapQuery);

        try {
            MagDataResponse response = call.execute().body();

            ArrayList<HomeSection> items = new ArrayList<HomeSection>();

            // items is always empty here, so the branch depends only on the response having a hits
            // list. A null response throws and is caught, which gives an empty result.
            if (items.size() == 0 && response.getHits() != null) {
                List<MagData> magData = response.getHits();

                HomeSection section;

                // A non-empty hit list builds the section with type 1, and an empty one with type
                // 8. The cast requires getHits to return an ArrayList at runtime.
                if(magData.size() > 0)
                    section = new HomeSection(sectionTitle, "", 1, (ArrayList<MagData>) magData, true, categoryId);
                else
                    section = new HomeSection(sectionTitle, "", 8, (ArrayList<MagData>) magData, true, categoryId);

                sections.add(section);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure the list is returned empty rather than null, so the listener always
        // receives a list.
        return sections;
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> sections) {
        super.onPostExecute(sections);

        if(listener != null) {
            // The handler is chosen by an exact, case-sensitive title match. Any other title goes
            // to replaceContinueReadingSection.
            if(sectionTitle.equals("POPULAR ON EVROREX")) {
                listener.onPopularSections(sections);
            } else if(sectionTitle.equals("NEW ARRIVALS")) {
                listener.replaceSectionByTitle(sections);
            } else {
                listener.replaceContinueReadingSection(sections);
            }
        }
    }

    public interface HomeSectionListener {
        void onPopularSections(ArrayList<HomeSection> sections);
        void replaceSectionByTitle(ArrayList<HomeSection> sections);
        void replaceContinueReadingSection(ArrayList<HomeSection> sections);
    }
}
