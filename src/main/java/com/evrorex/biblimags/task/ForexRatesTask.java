/*
 * Refreshes stored currency exchange rates at most about once a day and then signals the hosting
 * context. The constructor decides whether to run. It reads the last fetch time, in seconds, from
 * preferences and either starts the background fetch or reports ready at once. The background step
 * calls the rates service with one retry, saves a non-empty result to the database and records the
 * new fetch time. onPostExecute then reports ready whether or not the fetch succeeded.
 */
package com.evrorex.biblimags.task;

import android.content.Context;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.List;

import retrofit2.Call;

public class ForexRatesTask extends BaseAsyncTask<Void, Void, Void> {

    private Context context;
    private MagazineDao dataStore;
    ForexListener listener;
    PreferenceHelper prefs;

    public interface ForexListener {
        void onForexReady();
    }

    public ForexRatesTask(Context context, MagazineDao dataStore) {
        this.context = context;
        this.dataStore = dataStore;
        // The context is cast to ForexListener, so a context that does not implement it throws
        // ClassCastException here.
        this.listener = (ForexListener) context;

        prefs = PreferenceHelper.getInstance(context);

        boolean async = false;

        // An empty stored time means rates were never fetched, so the else branch forces a fetch.
        String forexTimeStr = prefs.getString("forex_time", "");
        if(!forexTimeStr.isEmpty()) {

            Long forexTime = Long.parseLong(forexTimeStr);

            Long now = System.currentTimeMillis()/1000L;
            // Example: a stored time of 1000 with now at 87400 gives 1000 + 86400 = 87400, and
            // compareTo returns 0, so a fetch runs. With now at 87399 it does not run.
            Long dayInSeconds = 86400L;

            // refresh once the stored rates are a day old
            async = Long.valueOf(forexTime + dayInSeconds)
                    .compareTo(now) <= 0;

        } else {
            async = true;
        }

        if(async) {
            // executor comes from BaseAsyncTask. Because the task starts from the constructor,
            // creating the object is enough to run it.
            executeOnExecutor(executor);
        } else {
            if(listener != null) {
                this.listener.onForexReady();
            }
        }
    }

    private void fetchForexRates() throws Exception {
        // A writable database is opened here only when the caller passed no MagazineDao.
        if(dataStore == null) {
            dataStore = new MagazineDao(context);
            dataStore.openWritableDatabase();
        }

        Call<List<Forex>> call = ApiServiceFactory.createDevMobileClService().getForexRates();
        List<Forex> rates = call.execute().body();

        if(rates.size() > 0) {
            // The time is stored in seconds to match the comparison in the constructor. It is
            // written only when at least one rate arrived, so an empty reply leaves the next
            // launch to fetch again.
            prefs.putString("forex_time", String.valueOf(System.currentTimeMillis()/1000L));

            dataStore.saveForexRates(rates, AppUtils.getCurrentTimeMillis());
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A failed first attempt triggers exactly one retry. If the retry also fails, the
            // failure is only logged.
            fetchForexRates();
        } catch (Exception e) {
            e.printStackTrace();

            try {
                fetchForexRates();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(this.listener != null) {
            this.listener.onForexReady();
        }
    }
}
