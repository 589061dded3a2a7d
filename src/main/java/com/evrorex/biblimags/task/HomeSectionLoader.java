/*
 * Builds the home screen's banner section in the background. Library banners for the current Wi-Fi
 * network come first, followed by server banners requested for the user's store, language filter,
 * currency and gold status. The constructor opens the database, reads user details and starts the
 * task at once on BaseAsyncTask's executor, so callers only construct it. The result, normally a
 * list holding one HomeSection, goes to the HomeFragment listener on the main thread.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.HomeFragment;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.BannersNew;
import com.evrorex.biblimags.models.BannersResponse;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.HomeSection;
import com.evrorex.biblimags.models.LibUser;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class HomeSectionLoader extends BaseAsyncTask <String, Void, ArrayList <HomeSection>> {

    public interface SectionsCallback {
        void onSectionsLoaded(ArrayList <HomeSection> homeSections);
    }

    private SectionsCallback listener;
    private Context context;
    private MagazineDao db;
    private UserDetails userDetails;

    /**
     * The fragment serves as the listener; the context is kept for preferences, Wi-Fi lookups and
     * database access.
     */
    public HomeSectionLoader(HomeFragment activity, Context context) {
        ArrayList<Banners> localBanners = new ArrayList<>();
        listener = activity;
        this.context = context;

        db = new MagazineDao(context);
        if(db != null) {
            db.openWritableDatabase();
        }

        userDetails = db.getUserDetails();

        executeOnExecutor(BaseAsyncTask.executor);
    }

    private ArrayList <HomeSection> buildSections() {

        ApiServices services = ApiServiceFactory.createMagServicesCachedService();

        ArrayList <HomeSection> sections = new ArrayList <>();
        HashMap <String, String> send_params = new HashMap <>();
        ArrayList <BannersNew> newbanners = new ArrayList<>();
        ArrayList <Banners> arrayListBanners = new ArrayList<>();

        SharedPreferences stateSpecifics = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrer = stateSpecifics != null ? stateSpecifics.getString("referrer", "") : "";

        String lang = PreferenceHelper.getInstance(context).getString("store_language", "mag_lang='All'");

        lang += "";

        // The user's country code, or "US" when it is missing, is looked up in the forex rates,
        // and the first row's currency code is used, or "USD" when no rate exists. Example: a
        // country with a stored rate yields that row's code, and an unknown country yields "USD".
        String currency;
        if(userDetails != null) {
            if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().equalsIgnoreCase("")) {
                currency = userDetails.getCountry_Code();
            } else {
                currency = "US";
            }
        } else {
            currency = "US";
        }

        ArrayList<Forex> forexes = db.getForexRates(currency);
        if (forexes.size() == 0) {
            currency = "USD";
        }
        else
            currency = forexes.get(0).getCurrencyCode();

        // Sent as "1" only when the user has an active gold of kind "1".
        String gold = "0";
        if (db.hasActiveGold(userDetails.getUuID(), "1")) {
            gold = "1";
        }

        // Store "4" is the fallback when user details carry no store ID.
        String store_id;
        if (userDetails.getStoreID() != null && !userDetails.getStoreID().equalsIgnoreCase(""))
            store_id = userDetails.getStoreID();
        else
            store_id = "4";

        // Library banners are converted to BannersNew and added before the server banners, so they
        // appear first in the section.
        ArrayList <Banners> local_banners = loadLibraryBanners();
        if(local_banners != null && local_banners.size() > 0) {
            for (Banners banner: local_banners) {
            	BannersNew _new = new BannersNew();
                _new.setBannerID(banner.getBan_id());
                _new.setType(banner.getType());
                _new.setImagePath3(banner.getImage());
                _new.setAge_rating(banner.getAge_rating());
                _new.setDevice(banner.getDevice());
                _new.setEnd_date(banner.getEnd_date());
                _new.setItem_type(banner.getItem_type());
                _new.setBannerName(banner.getName());
                _new.setStart_date(banner.getStart_date());
                _new.setUnit_id(banner.getUnit_id());
                newbanners.add(_new);
            }
        }

        send_params.put("sid", store_id);
        send_params.put("lan", lang);
        send_params.put("dev", "android");
        send_params.put("currency", currency);
        send_params.put("gold", gold);
        send_params.put("referrer", referrer);

        // Sends sid, lan (the stored mag_lang filter), dev, currency, gold and the referrer from
        // the referral preferences.
        Call <BannersResponse> fetchBanners = services.getBanners(send_params);

        try {
            BannersResponse bannersResponse = fetchBanners.execute().body();
            if(bannersResponse != null) {
                ArrayList <BannersNew> banners = new ArrayList<>();
                banners = bannersResponse.getBanners();
                if(banners != null && banners.size() > 0) {
                    newbanners.addAll(banners);
                }
            }
            // Type 3 carries the banners; with none, a type 8 section with the empty list is added
            // instead. If the request throws, no section is added and an empty list is returned.
            if(newbanners.size() > 0)
                sections.add(new HomeSection("", "", 3, newbanners, false));
            else
                sections.add(new HomeSection("", "", 8, newbanners, false));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sections;
    }

    /**
     * Returns null when no Wi-Fi SSID is known or the request fails, and otherwise a list that may
     * be empty. Only libraries of type "2" become banners, each of type "11" that uses the library
     * ID as banner and unit ID and points to the small image. Also reloads the userDetails field.
     */
    private ArrayList <Banners> loadLibraryBanners() {
        if(db == null) {
            db = new MagazineDao(context);
            db.openWritableDatabase();
        }

        userDetails = db.getUserDetails();

        ArrayList <Banners> localBanners = new ArrayList<>();

        String wifiSSID = AppUtils.getWifiSsid(context);

        if(wifiSSID == null || wifiSSID.isEmpty()) return null;

        Call <List<LibUser>> call = ApiServiceFactory.createServicesPlainService().getUserLib(userDetails.getUserID(),wifiSSID, "android",userDetails.getCountry_Code(),userDetails.getStoreID());
        try {
            List <LibUser> libUsers = call.execute().body();
            if(libUsers != null && libUsers.size() > 0) {
                for(int mm = 0; mm < libUsers.size(); mm++) {
                    if(libUsers.get(mm).getLibraryType().equals("2")) {
                        Banners lib = new Banners();
                        lib.setAge_rating("1");
                        lib.setBan_id(libUsers.get(mm).getLibId());
                        lib.setDevice("3");
                        lib.setEnd_date("");
                        lib.setImage(ApiServiceFactory.url("http://files.example/banners/libbanners/" + libUsers.get(mm).getLibId() + "_small.jpeg"));
                        lib.setItem_type("1");
                        lib.setName(libUsers.get(mm).getLibName());
                        lib.setStart_date("");
                        lib.setType("11");
                        lib.setUnit_id(libUsers.get(mm).getLibId());
                        localBanners.add(lib);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return localBanners;
    }

    @Override
    protected ArrayList <HomeSection> doInBackground(String... params) {
        return buildSections();
    }

    @Override
    protected void onPostExecute(ArrayList <HomeSection> result) {
        super.onPostExecute(result);
        // An empty list is still delivered; only a null result is dropped.
        if(listener != null && result != null) {
            listener.onSectionsLoaded(result);
        }
    }
}
