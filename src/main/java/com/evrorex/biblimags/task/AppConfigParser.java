/*
 * Turns the app-config JSON text into one AppConfigModel. It walks the top-level keys and copies
 * each recognised one into the model, ignoring any key it does not recognise. Simple keys are read
 * with getString and stored as text. "banners" becomes a default banner plus a list of per-store
 * banners, and "home_screen" and "issue_screen" each become a one-element list of title/type
 * pairs. parse is the public entry and delegates to parseConfig, which turns any parsing or type
 * error into a null result rather than a partial model.
 */
package com.evrorex.biblimags.task;

import com.evrorex.biblimags.models.AppConfigModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the app configuration JSON into an AppConfigModel.
 */
public class AppConfigParser {

    /**
     * Keys are handled in whatever order keys() yields. A recognised key holding the wrong JSON
     * type (for example "banners" as an array) throws, so the whole result becomes null rather
     * than a model with the other fields filled.
     */
    private AppConfigModel parseConfig(String appConfig) {
        try {
            JSONObject object = new JSONObject(appConfig);
            AppConfigModel appConfigModel = new AppConfigModel();

            Iterator<?> keys = object.keys();
            while (keys.hasNext()) {
                Object key = keys.next();

                if (key.toString().equals("issues")) {
                    appConfigModel.setIssues(object.getString(key.toString()));

                } else if (key.toString().equals("mags")) {
                    appConfigModel.setMags(object.getString(key.toString()));

                } else if (key.toString().equals("free_trial")) {
                    appConfigModel.setFree_trial(object.getString(key.toString()));

                } else if (key.toString().equals("banners")) {
                    // Built fresh for this key and attached to the model only after the whole
                    // banners object has been read.
                    ArrayList<AppConfigModel.HomePageBanners> homePageBannersArrayList = new ArrayList<>();
                    JSONObject jResults = object.getJSONObject(key.toString());

                    if (jResults != null) {
                        Iterator<?> it = jResults.keys();
                        while (it.hasNext()) {
                            AppConfigModel.HomePageBanners homePageBanners = appConfigModel.new HomePageBanners();
                            Object keys2 = it.next();

                            // The "default" entry, matched ignoring case, fills the model's
                            // default banner instead of the list, and every other key is taken as
                            // a store id. Example: {"default":["a.png"],"12":["b.png"]} gives
                            // default banner "a.png" and one list entry with store id "12" and
                            // thumb "b.png".
                            if (keys2.toString().equalsIgnoreCase("default")) {
                                JSONArray jsonArray = jResults.getJSONArray(keys2.toString());
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Only the first array element is used; an empty array leaves
                                    // the default banner unset.
                                    appConfigModel.setDefault_banner(jsonArray.getString(0));
                                }
                            } else {
                                homePageBanners.setStore_id(keys2.toString());

                                JSONArray jsonArray = jResults.getJSONArray(keys2.toString());
                                // An empty array still adds the banner to the list, just without a
                                // thumb.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    homePageBanners.setThumb(jsonArray.getString(0));
                                }
                                homePageBannersArrayList.add(homePageBanners);
                            }
                        }
                        appConfigModel.setBanners(homePageBannersArrayList);
                    }

                } else if (key.toString().equals("isTrialAvailable")) {
                    appConfigModel.setIsTrialAvailable(object.getString(key.toString()));

                } else if (key.toString().equals("isOfferAvailable")) {
                    appConfigModel.setIsOfferAvailable(object.getString(key.toString()));

                } else if (key.toString().equals("ver")) {
                    appConfigModel.setVer(object.getString(key.toString()));

                } else if (key.toString().equals("ver_msg")) {
                    appConfigModel.setVer_msg(object.getString(key.toString()));

                } else if (key.toString().equals("isGoldOfferAvailable")) {
                    appConfigModel.setIsGoldOfferAvailable(object.getString(key.toString()));

                } else if (key.toString().equals("home_screen")) {
                    JSONObject homeObject = object.getJSONObject(key.toString());
                    if (homeObject != null) {
                        ArrayList<AppConfigModel.HomeText> homeTextArrayList = new ArrayList<>();
                        Iterator<?> it = homeObject.keys();
                        // A single HomeText is filled across all inner keys, so the list always
                        // holds exactly one entry. Inner keys other than title and type are
                        // ignored, and a missing one leaves that field unset.
                        AppConfigModel.HomeText homeText = appConfigModel.new HomeText();
                        while (it.hasNext()) {
                            Object keys2 = it.next();
                            if (keys2.toString().equalsIgnoreCase("title")) {
                                homeText.setTitle(homeObject.getString(keys2.toString()));
                            } else if (keys2.toString().equalsIgnoreCase("type")) {
                                homeText.setType(homeObject.getString(keys2.toString()));
                            }
                        }
                        homeTextArrayList.add(homeText);
                        appConfigModel.setHomeTexts(homeTextArrayList);
                    }

                } else if (key.toString().equals("issue_screen")) {
                    JSONObject homeObject = object.getJSONObject(key.toString());
                    if (homeObject != null) {
                        ArrayList<AppConfigModel.IssueText> issueTextArrayList = new ArrayList<>();
                        Iterator<?> it = homeObject.keys();
                        // Same one-element pattern as home_screen, here filling an IssueText.
                        AppConfigModel.IssueText issueText = appConfigModel.new IssueText();
                        while (it.hasNext()) {
                            Object keys2 = it.next();
                            if (keys2.toString().equalsIgnoreCase("title")) {
                                issueText.setTitle(homeObject.getString(keys2.toString()));
                            } else if (keys2.toString().equalsIgnoreCase("type")) {
                                issueText.setType(homeObject.getString(keys2.toString()));
                            }
                        }
                        issueTextArrayList.add(issueText);
                        appConfigModel.setIssueTexts(issueTextArrayList);
                    }
                }
            }
            // Reached only when every recognised key parsed; keys absent from the JSON leave those
            // model fields untouched.
            return appConfigModel;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both catch blocks print the stack trace and fall through to here, so callers must treat
        // null as "no usable config".
        return null;
    }

    /**
     * Parses a raw JSON string.
     *
     * @param json Raw JSON string.
     * @return Parsed AppConfigModel, or null on error.
     */
    public AppConfigModel parse(String json) {
        return parseConfig(json);
    }
}
