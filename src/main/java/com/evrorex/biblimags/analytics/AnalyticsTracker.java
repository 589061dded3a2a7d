/*
 * Builds one flat JSON record per event and writes it through KinesisEventRecorder into the named
 * stream. Each public method only lists field names and values. send pairs them up, replacing null
 * values with "". The record is saved synchronously on the caller's thread. The upload is then
 * handed to the shared BaseAsyncTask executor, and its failures are only reported to
 * CrashReporter.
 */
package com.evrorex.biblimags.analytics;

import android.content.Context;

import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading analytics: article reads, searches and news category views, each sent as one JSON record
 * to its Kinesis stream through KinesisEventRecorder. Records are queued on disk at once and
 * uploaded in the background.
 */
public class AnalyticsTracker {

    /**
     * Stream names are also the queue names given to saveRecord, one per event kind.
     */
    private static final String ARTICLE_READ_STREAM = "article_read";
    private static final String SEARCH_STREAM = "search_log";
    private static final String CATEGORY_VIEW_STREAM = "category_view";

    private final KinesisEventRecorder recorder;

    public AnalyticsTracker(Context context) {
        recorder = new KinesisEventRecorder(context);
    }

    /**
     * Every value is passed as a String, including counts and durations, so the record carries
     * them as JSON strings.
     */
    public void sendArticleReadEvent(String articleId, String userId, String magazineId, String issueId,
                                     String storeId, String deviceId, String categoryId, String readType,
                                     String duration, String numOfPages, String numOfFlips, String deviceType,
                                     String os, String dateTime, String date, String month, String year,
                                     String countryCode, String gender, String band, String isPublisher) {
        send(ARTICLE_READ_STREAM, "article_id", articleId, "user_id", userId, "magazine_id", magazineId,
                "issue_id", issueId, "store_id", storeId, "device_id", deviceId, "category_id", categoryId,
                "read_type", readType, "duration", duration, "num_of_pages", numOfPages,
                "num_of_flips", numOfFlips, "device_type", deviceType, "os", os, "datetime", dateTime,
                "date", date, "month", month, "year", year, "country_code", countryCode, "gender", gender,
                "band", band, "is_publisher", isPublisher);
    }

    public void logSearch(String keyword, String clickType, String searchQuery, String storeId, String userId,
                          String countryCode, String os, String dateTime, String date, String month,
                          String year, String isPublisher) {
        send(SEARCH_STREAM, "keyword", keyword, "click_type", clickType, "search_query", searchQuery,
                "store_id", storeId, "user_id", userId, "country_code", countryCode, "os", os,
                "datetime", dateTime, "date", date, "month", month, "year", year, "is_publisher", isPublisher);
    }

    public void logCategoryView(String userId, String dateTime, String os, String isPublisher, String language,
                                String categoryId, String dayOfWeek, String hour, String countryCode,
                                String deviceId) {
        send(CATEGORY_VIEW_STREAM, "user_id", userId, "datetime", dateTime, "os", os,
                "is_publisher", isPublisher, "language", language, "category_id", categoryId,
                "day_of_week", dayOfWeek, "hour", hour, "country_code", countryCode, "device_id", deviceId);
    }

    /**
     * Arguments alternate key, value, key, value. A trailing key without a value is dropped by the
     * loop bound. A null value is stored as "" so every listed field is present. A repeated key
     * keeps its last value, as JSONObject.put overwrites.
     */
    private void send(String stream, String... keysAndValues) {
        try {
            JSONObject record = new JSONObject();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                record.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
            }
            // The record reaches the on-disk queue before any upload is tried. If building or
            // encoding fails, the event is reported and no upload is scheduled.
            recorder.saveRecord(record.toString().getBytes("UTF-8"), stream);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            CrashReporter.recordException2(e);
            return;
        }
        // submit runs off the calling thread. Any exception, including a failed upload, is
        // reported and never reaches the caller.
        BaseAsyncTask.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    recorder.submit();
                } catch (Exception e) {
                    CrashReporter.recordException2(e);
                }
            }
        });
    }
}
