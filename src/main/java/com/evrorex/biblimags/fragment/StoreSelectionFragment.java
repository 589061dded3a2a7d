/*
 * Shows a store list fetched from the API, lets the user pick one, saves the choice and then
 * refreshes the data that depends on it. onCreate opens the local database and shows a progress
 * dialog. onCreateView then sets up the screen for the host activity and network state, and
 * loadStores fetches, sorts and preselects the user's current store. A list tap or the submit
 * button leads to submitStoreChange, which saves the store through restartHomeWithStore and then
 * lets loadCountryStores set the "news" preference flag before notifying the listener.
 * restartHomeWithStore starts BannerSyncTask, and that task starts MagazineSyncTask when it
 * finishes, so banners are reloaded before magazine categories.
 */
package com.evrorex.biblimags.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.UserChoiceActivity;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.CategoryMagazines;
import com.evrorex.biblimags.models.Stores;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.TransparentProgressDialog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

public class StoreSelectionFragment extends Fragment {

    /**
     * Built from the host activity in onCreate and used by StoreAdapter to inflate rows; it is not
     * the inflater passed to onCreateView.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * Backing list for StoreAdapter. If addStores fills it before loadStores runs, the network
     * fetch is skipped.
     */
    private ArrayList<Stores> stores = new ArrayList<>();
    private ListView countryList;
    private AppCompatButton submitButton;
    private LinearLayout coordinatorLayout;
    private LinearLayout storeContainer;
    private StoreSelectionListener storeListener;
    /**
     * Both start empty and are set either by a list tap or by the preselection in loadStores;
     * submitStoreChange treats an empty storeId as "no change".
     */
    private String countryCode = "";
    private String storeId = "";
    private String storeName;
    /**
     * Loop variable in loadStores; after the loop it holds the matched store, or the last store
     * checked if none matched.
     */
    private Stores selectedStore;
    /**
     * Opened writable in onCreate; it supplies the saved user details and stores the store choice,
     * banners and magazine categories.
     */
    private MagazineDao userDataStore;
    private TransparentProgressDialog progressDialog;
    private StoreAdapter adapter;

    /**
     * Host callback that receives the chosen store id once the news flag is settled, or directly
     * when onboarding re-picks the already saved store.
     */
    public interface StoreSelectionListener {
        void onStoreSelected(String storeId);
    }

    /**
     * Called at the end of onCreateView, after the views it uses have been looked up.
     */
    private void setListeners() {
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof SettingsActivity) {
                    HashMap<String,Object> map=new HashMap<>();
                    map.put("OS","Android");
                    map.put("Type","Country Page");
                    map.put("Action","SP - Country Change");
                    map.put("Page","Settings Page");
                    AppUtils.trackAppClick(context, map);
                }
                // The position indexes straight into stores because the adapter renders that same
                // list in order.
                countryCode = stores.get(position).getCountry_code();
                storeId = stores.get(position).getStore_id();
                storeName = stores.get(position).getStore_name();
                // In onboarding the submit button is hidden, so a tap submits at once.
                if (getActivity() instanceof UserChoiceActivity) {
                    submitStoreChange();
                }
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitStoreChange();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as context for the inflater, database and dialog, and is cast
        // to Activity later to finish it.
        context = getActivity();
        inflater = LayoutInflater.from(context);
        userDataStore = new MagazineDao(context);
        userDataStore.openWritableDatabase();
        // The dialog is shown before any view exists, so it covers the screen until loadStores
        // finishes or the offline branch in onCreateView dismisses it.
        progressDialog = new TransparentProgressDialog(context, false);
        progressDialog.show();
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store, null);
        coordinatorLayout = (LinearLayout) rootView.findViewById(R.id.coordinateLayout);
        storeContainer = (LinearLayout) rootView.findViewById(R.id.storeContainer);
        countryList = (ListView) rootView.findViewById(R.id.country_list);
        submitButton = (AppCompatButton) rootView.findViewById(R.id.btnLocSubmit);
        // Online, the title is chosen by host activity and stores are loaded. Offline, a
        // no-internet message is shown, submit is hidden and the dialog from onCreate is
        // dismissed.
        if (AppUtils.isNetworkConnected(context)) {
            if (getActivity() instanceof UserChoiceActivity) {
                submitButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.txt_title).setVisibility(View.GONE);
                rootView.findViewById(R.id.txt_title_user_choice).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.titleDivider).setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.txt_title_user_choice).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.txt_no_internet).setVisibility(View.GONE);
            loadStores();
        } else {
            rootView.findViewById(R.id.txt_no_internet).setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        // Listeners are attached in both branches; offline the list is simply empty.
        setListeners();
        return rootView;
    }

    // Sets the "news" flag depending on whether the store is listed among the news countries
    private void loadCountryStores(final String store) {
        // Reads the first object of the "stores" array and compares its keys with the store id.
        // With keys "a","b","c" and store "b", "a" writes news 0, then "b" writes news 1 and the
        // loop stops. If no key matches, the last write is 0; if the object has no keys, news is
        // left unchanged.
        try {
            String getCountryStores;
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getActivity());
            getCountryStores = preferenceHelper.getString("getnewscountries");
            // A cached response is used synchronously; an empty cache starts a background fetch
            // that also caches the response.
            if (!getCountryStores.isEmpty()) {
                JSONObject jsonObject = new JSONObject(getCountryStores);
                JSONObject c = jsonObject.getJSONArray("stores").getJSONObject(0);
                Iterator<String> temp = c.keys();
                while (temp.hasNext()) {
                    String key = temp.next();
                    if (store.equals(key)) {
                        PreferenceHelper.getInstance(getActivity()).putInt("news", 1);
                        break;
                    } else {
                        PreferenceHelper.getInstance(getActivity()).putInt("news", 0);
                    }
                }
                // Both branches end the same way: store flag set to 1, banner update time reset to
                // 0, dialog dismissed, listener notified.
                PreferenceHelper.getInstance(getActivity()).putInt("store", 1);
                PreferenceHelper.getInstance(getActivity()).putLong("home_banner_update_time",0);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (storeListener!=null){
                    storeListener.onStoreSelected(storeId);
                }
            } else {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        try {
                            // The address is passed through ApiServiceFactory.url before use; the
                            // read timeout is 10 s and the connect timeout 15 s.
                            URL url = new URL(ApiServiceFactory.url("http://live.example/webservices/getCountries.php"));
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setReadTimeout(10000);
                            urlConnection.setConnectTimeout(15000);
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setDoInput(true);
                            urlConnection.connect();
                            Reader reader;
                            reader = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
                            StringBuilder response = new StringBuilder();
                            // Reads the body in 500-char chunks until read returns -1, at the end
                            // of the stream.
                            char[] buffer = new char[500];
                            int count;
                            while ((count = reader.read(buffer)) != -1) {
                                response.append(buffer, 0, count);
                            }
                            String getCountryStores = response.toString().trim();
                            // The raw response is cached before parsing, so the next call takes
                            // the synchronous branch without fetching.
                            PreferenceHelper.getInstance(getActivity()).putString("getnewscountries",getCountryStores);
                            JSONObject jsonObject = new JSONObject(getCountryStores);
                            JSONObject c = jsonObject.getJSONArray("stores").getJSONObject(0);
                            Iterator<String> temp = c.keys();
                            while (temp.hasNext()) {
                                String key = temp.next();
                                // params[0] is the store id passed to executeOnExecutor; returning
                                // on a match keeps news at 1.
                                if (params[0].equals(key)) {
                                    PreferenceHelper.getInstance(getActivity()).putInt("news", 1);
                                    return null;
                                } else {
                                    PreferenceHelper.getInstance(getActivity()).putInt("news", 0);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure is only logged; onPostExecute still runs, so the
                            // listener is notified either way.
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Runs on the main thread after the fetch and repeats the finishing steps
                        // of the cached branch.
                        PreferenceHelper.getInstance(getActivity()).putInt("store", 1);
                        PreferenceHelper.getInstance(getActivity()).putLong("home_banner_update_time",0);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (storeListener!=null){
                            storeListener.onStoreSelected(storeId);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, store);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the store list off the main thread, then builds the adapter and preselects the saved
     * store on the main thread.
     */
    private void loadStores() {
        new AsyncTask<Void, Void, Void> () {

            protected void onPreExecute() {
                progressDialog.setCancelable(false);
                progressDialog.show();
            };

            @Override
            protected Void doInBackground(Void... voids) {
                // The fetch happens only when the list is empty, so stores supplied through
                // addStores are kept as they are.
                if (stores == null || stores.size() == 0) {
                    try {
                        // Synchronous Retrofit call on the background thread; body() is null when
                        // the response is not successful.
                        List<Stores> storeList = ApiServiceFactory.createMagServicesProdService().getStores().execute().body();
                        if (storeList != null && storeList.size() > 0) {
                            // Sorting uses the natural order of Stores, so the list shows in
                            // compareTo order rather than server order.
                            Collections.sort(storeList);
                            stores = (ArrayList<Stores>) storeList;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // The adapter is set even when no stores loaded, giving an empty list.
                adapter = new StoreAdapter();
                countryList.setAdapter(adapter);
                if (stores != null && stores.size() > 0) {
                    for (int i = 0; i < stores.size(); i++) {
                        selectedStore = stores.get(i);
                        // The saved store id is matched case-insensitively. If it is "12" and that
                        // store is at position 3, row 3 is checked and scrolled to, and its code,
                        // id and name are copied so that pressing submit without tapping resubmits
                        // the current store.
                        if (selectedStore.getStore_id().equalsIgnoreCase(userDataStore.getUserDetails().getStoreID())) {
                            countryList.setSelected(true);
                            countryList.setSelection(i);
                            countryList.setItemChecked(i, true);
                            adapter.notifyDataSetChanged();
                            countryCode = selectedStore.getCountry_code();
                            storeId = selectedStore.getStore_id();
                            storeName = selectedStore.getStore_name();
                            break;
                        }
                    }
                }
                // The getActivity check skips the dismiss when the fragment is no longer attached.
                if (getActivity() != null && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (stores != null && stores.size() > 0) {
                    // The container becomes visible only when at least one store exists.
                    storeContainer.setVisibility(View.VISIBLE);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows a long snackbar on coordinatorLayout with yellow text and an "OK" action that only
     * dismisses it.
     */
    private void showSnackbar(String content) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "" + content, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        View view = snackbar.getView();
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * If storeId is null, an error is shown. A missing saved id, or a non-empty storeId that
     * differs from the saved one, triggers a save. Otherwise onboarding notifies the listener and
     * other hosts show "already selected". With saved "5", picking "7" saves and picking "5" shows
     * the message.
     */
    public void submitStoreChange() {
        if (AppUtils.isNetworkConnected(context)) {
            if (storeId == null) {
                showSnackbar(getResources().getString(R.string.something_went_worng));
            } else {
                if (userDataStore.getUserDetails().getStoreID() == null) {
                    // The store is written to the database before loadCountryStores sets the news
                    // flag and notifies the listener.
                    restartHomeWithStore();
                    loadCountryStores(storeId);
                } else if (!storeId.equalsIgnoreCase("")&& !userDataStore.getUserDetails().getStoreID().equalsIgnoreCase(storeId)) {
                    restartHomeWithStore();
                    loadCountryStores(storeId);
                } else {
                    if (getActivity() instanceof UserChoiceActivity) {
                        if (storeListener!=null){
                            storeListener.onStoreSelected(storeId);
                        }
                    }else {
                        showSnackbar(getResources().getString(R.string.you_have_already_selected));
                    }
                }
            }
        } else {
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        }
    }

    protected void restartHomeWithStore() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        progressDialog.setCancelable(false);
        // Only store_id and country_code are written through saveUserDetails.
        ContentValues loginValues = new ContentValues();
        loginValues.put("store_id", storeId);
        loginValues.put("country_code", countryCode);
        userDataStore.saveUserDetails(loginValues);
        HashMap<String,Object> map=new HashMap<>();
        map.put("New Store Name",storeId);
        map.put("New Store ID",countryCode);
        map.put("OS","Android");
        AppUtils.trackStoreChanged(getContext(), map);
        // Outside onboarding, the home screen is relaunched with CLEAR_TOP and the host activity
        // is finished.
        if (!(getActivity() instanceof UserChoiceActivity)){
            //store updated and restarting home
            showSnackbar(getResources().getString(R.string.loaction_changed));
        // Onboarding goes on to the interests page through the listener instead of restarting home.
        Intent mIntent = new Intent(context, HomeActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        ((Activity)context).finish();
        }
        // Runs for every host, after the new store is saved, so the sync reads the new store from
        // the database.
        new BannerSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Must be set before a submit can notify anyone; every call site checks it for null.
     */
    public void setStoreListener(StoreSelectionListener storeListener) {
        this.storeListener = storeListener;
    }

    /**
     * Appends to the existing list. Calling it before onCreateView lets loadStores skip its
     * network fetch.
     */
    public void addStores(ArrayList<Stores> stores){
        if (this.stores==null){
            this.stores = new ArrayList<>();
        }
        this.stores.addAll(stores);
    }

    /**
     * Reads the outer stores field on every call, so the list reassigned in loadStores is picked
     * up.
     */
    public class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stores.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Stores object; callers read stores directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
            // in their tag.
            StoreViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.store_content, null);
                holder = new StoreViewHolder();
                holder.countryName = (CheckedTextView) convertView.findViewById(R.id.countryName);
                convertView.setTag(holder);
            } else {
                holder = (StoreViewHolder) convertView.getTag();
            }
            holder.countryName.setText("" + stores.get(position).getStore_name());
            return convertView;
        }
    }

    public static class StoreViewHolder {
        private CheckedTextView countryName;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Splits the "mag_temp_selected" preference on commas and requests each category for the saved
     * country and store. For "3,8" it makes two calls. An empty preference splits into one empty
     * id, so one request is still made.
     */
    private class MagazineSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getActivity());
            String cat_list = preferenceHelper.getString("mag_temp_selected");
            String catIdList[] = cat_list.split(",");
            UserDetails user = userDataStore.getUserDetails();
            for (int i = 0; i < catIdList.length; i++) {
                CategoryMagazines categoryMag = null;
                try {
                    // A failed category is logged and the loop moves on to the next id.
                    categoryMag = ApiServiceFactory.createDevMobileClService().getMagazineForCategories(user.getCountry_Code(), user.getStoreID(), catIdList[i], "android").execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (categoryMag!=null) {
                    // Each result is saved under the store id read fresh from the database.
                    userDataStore.saveMagCategory(categoryMag.getMid(), categoryMag.getCid(), categoryMag.getCat_desc(), userDataStore.getUserDetails().getStoreID());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private class BannerSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Banners are cleared before the fetch, so if the fetch fails or returns nothing, none
            // remain saved.
            userDataStore.clearBanners();
            List<Banners> banners = null;
            try {
                UserDetails userDetails = userDataStore.getUserDetails();
                ApiServices service = ApiServiceFactory.createDevMobileClService();
                Call<List<Banners>> bannerCall;
                // Partner logins use a separate banner call with "1". Otherwise the referral
                // source from the "referral" preferences, default empty, is sent along with
                // country and store.
                if (AppUtils.isPartnerLogin(getActivity())){
                    bannerCall = service.getVodafoneBanners("1");
                }else {
                    SharedPreferences referralPref = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                    String source = referralPref.getString("referrer_banner", "");
                    bannerCall = service.getBanners(userDetails.getCountry_Code(), userDetails.getStoreID(), "1", "android", source);
                }
                banners = bannerCall.execute().body();

                if (banners!=null && banners.size() > 0) {
                    userDataStore.saveBanners(banners, "1", userDataStore.getUserDetails().getStoreID());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Chaining here makes the magazine sync start only after the banner sync has finished.
            new MagazineSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
