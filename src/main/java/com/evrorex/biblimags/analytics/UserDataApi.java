/*
 * Calls the user-meta REST service synchronously through Retrofit to fetch a user's gold,
 * purchased and subscribed magazines and bookmarks, and to add or remove bookmarks, delete
 * clippings and add interests. Each method fills a UserId request body, gets a new service from
 * ApiServiceFactory, blocks on execute(), and catches any exception after printing it. So the list
 * methods return an empty list on any failure, while the single-object methods return null.
 * Because execute() blocks on network I/O, callers must run these off the Android main thread.
 */
package com.evrorex.biblimags.analytics;

import android.content.Context;
import android.provider.Settings;

import com.dci.evrorex.utils.Values;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.AddBookMarkModel;
import com.evrorex.biblimags.models.AddInterest;
import com.evrorex.biblimags.models.BookMarksResponse;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.DeleteBookmark;
import com.evrorex.biblimags.models.DeleteClippings;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.GetMagGoldResponse;
import com.evrorex.biblimags.models.PurchasedMagazine;
import com.evrorex.biblimags.models.PurchasedMagazineResponse;
import com.evrorex.biblimags.models.SubscribedMagazines;
import com.evrorex.biblimags.models.SubscribedMagazinesResponse;
import com.evrorex.biblimags.models.UserId;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class UserDataApi {

    private Context context = null;
    /**
     * Auth token read once at construction; only deleteClippings uses it, so a token stored later
     * is not seen there.
     */
    private String mToken = "";

    public UserDataApi(Context context) {
        this.context = context;
        Values.getInstance();
        mToken = PreferenceHelper.getInstance(context).getAuthToken(context);
        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Sends uid, lud and the advertising id as udid, with the caller's token. Every returned item
     * is copied into a new list: a body whose msg holds 3 items gives a 3-item list, while a null
     * body, an empty msg or any exception gives an empty one.
     */
    public ArrayList<GetMagGold> getGoldMagazines(String uId, String lud, String tokenStr, String adId) {
        UserId userId = new UserId();
        userId.setUid(uId);
        userId.setLud(lud);
        userId.setOs("android");
        userId.setUdid(adId);

        ArrayList<GetMagGold> getMagGoldList = new ArrayList<>();
        // A new service is made on every call; nothing is kept between calls.
        Call<GetMagGoldResponse> getMagGoldResponseCall = ApiServiceFactory.createUserMetaService().getMagGold(tokenStr, userId);
        try {
            Response<GetMagGoldResponse> response = getMagGoldResponseCall.execute();
            GetMagGoldResponse getMagGoldResponse = response.body();

            // If msg itself is null, size() throws; the catch below turns that into an empty list
            // as well.
            if (getMagGoldResponse != null && getMagGoldResponse.getMsg().size() > 0) {
                for (GetMagGold getMagGold : getMagGoldResponse.getMsg())
                    getMagGoldList.add(getMagGold);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getMagGoldList;
    }

    /**
     * Unlike the gold call, this one sends both a device udid and the advertising id in the
     * separate ad field.
     */
    public ArrayList<PurchasedMagazine> getPurchasedMagazines(String uid, String lud, String tokenStr, String udid, String adId) {
        UserId userId = new UserId();
        userId.setUid(uid);
        userId.setOs("android");
        userId.setLud(lud);
        userId.setUdid(udid);
        userId.setAd(adId);

        ArrayList<PurchasedMagazine> purchasedMagaList = new ArrayList<>();
        Call<PurchasedMagazineResponse> userPurchasedMagazineResponseCall = ApiServiceFactory.createUserMetaService().getUserIssues(tokenStr, userId);
        try {
            Response<PurchasedMagazineResponse> response = userPurchasedMagazineResponseCall.execute();
            PurchasedMagazineResponse purchasedMagazineResponse = response.body();

            // Retrofit gives a null body for a non-2xx response, so a server error also ends in an
            // empty list.
            if (purchasedMagazineResponse != null && purchasedMagazineResponse.getMsg().size() > 0) {
                for (PurchasedMagazine purchasedMagazine : purchasedMagazineResponse.getMsg())
                    purchasedMagaList.add(purchasedMagazine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return purchasedMagaList;
    }

    /**
     * Builds the same request body as getPurchasedMagazines and returns an empty list on the same
     * failures.
     */
    public ArrayList<SubscribedMagazines> getSubscribedMagazines(String uid, String lud, String tokenStr, String udid, String adId) {
        UserId userId = new UserId();
        userId.setUid(uid);
        userId.setOs("android");
        userId.setLud(lud);
        userId.setUdid(udid);
        userId.setAd(adId);

        ArrayList<SubscribedMagazines> subscribedMagaList = new ArrayList<>();
        Call<SubscribedMagazinesResponse> getSubscribedMagazinesCall = ApiServiceFactory.createUserMetaService().getUserSubscribedMagazines(tokenStr, userId);
        try {
            Response<SubscribedMagazinesResponse> subscribedMagazinesResponseResponse = getSubscribedMagazinesCall.execute();
            SubscribedMagazinesResponse subscribedMagazinesResponse = subscribedMagazinesResponseResponse.body();

            if (subscribedMagazinesResponse != null && subscribedMagazinesResponse.getMsg().size() > 0) {
                for (SubscribedMagazines subscribedMagazines : subscribedMagazinesResponse.getMsg()) {
                    subscribedMagaList.add(subscribedMagazines);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscribedMagaList;
    }

    /**
     * Uses the token cached in the constructor, not one passed in. Returns the parsed body, or
     * null when the call throws or the response has no body.
     */
    public DeleteClippings deleteClippings(UserId idContent) {
        ApiServices userMetaService = ApiServiceFactory.createUserMetaService();
        DeleteClippings deleteClippingsResponse = null;
        try {
            Response<DeleteClippings> deleteClippingsResponse1 = userMetaService.deleteClippings(mToken, idContent).execute();
            deleteClippingsResponse = deleteClippingsResponse1.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteClippingsResponse;
    }

    /**
     * Reads the auth token from PreferenceHelper on every call, so a refreshed token is picked up.
     * Returns null on any failure.
     */
    public AddBookMarkModel addBookmark(UserId userId) {
        ApiServices apiServices = ApiServiceFactory.createUserMetaService();

        Call<AddBookMarkModel> bookMarksResponseCall = apiServices.addBookMark(PreferenceHelper.getInstance(context).getAuthToken(context), userId);
        AddBookMarkModel refreshTokenResponse = null;
        try {
            Response<AddBookMarkModel> response = bookMarksResponseCall.execute();
            refreshTokenResponse = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return refreshTokenResponse;
    }

    /**
     * Same flow as addBookmark: a fresh token, a blocking call, and null when the call fails or
     * has no body.
     */
    public DeleteBookmark deleteBookmark(UserId userId) {
        ApiServices apiServices = ApiServiceFactory.createUserMetaService();

        Call<DeleteBookmark> bookMarksResponseCall = apiServices.deleteBookMark(PreferenceHelper.getInstance(context).getAuthToken(context), userId);
        DeleteBookmark refreshTokenResponse = null;
        try {
            Response<DeleteBookmark> response = bookMarksResponseCall.execute();
            refreshTokenResponse = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return refreshTokenResponse;
    }

    /**
     * Sends only uid and the advertising id as udid, with no lud. An empty list means none were
     * found or the call failed; the two cases can't be told apart.
     */
    public ArrayList<Bookmarks> getUserBookmarks(String uId, String tokenStr, String adId) {
        UserId userId = new UserId();
        userId.setUid(uId);
        userId.setOs("android");
        userId.setUdid(adId);
        userId.setUdid(adId);

        ArrayList<Bookmarks> bookmarksList = new ArrayList<>();
        Call<BookMarksResponse> userPurchasedMagazineResponseCall = ApiServiceFactory.createUserMetaService().getUserBookMarks(tokenStr, userId);
        try {
            Response<BookMarksResponse> response = userPurchasedMagazineResponseCall.execute();
            BookMarksResponse bookMarksResponse = response.body();

            if (bookMarksResponse != null && bookMarksResponse.getMsg().size() > 0) {
                for (Bookmarks purchasedMagazine : bookMarksResponse.getMsg())
                    bookmarksList.add(purchasedMagazine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookmarksList;
    }

    /**
     * Posts the selected interests with lud and the advertising id. Callers get no result, and
     * failures are only printed.
     */
    public void addInterest(String uId, String selected, String lud, String tokenStr, String adId) {
        UserId userId = new UserId();
        userId.setUid(uId);
        userId.setLud(lud);
        userId.setSelected(selected);
        userId.setOs("android");
        userId.setUdid(adId);

        Call<AddInterest> addInterestCall = ApiServiceFactory.createUserMetaService().addMyInterest(tokenStr, userId);
        try {
            Response<AddInterest> addInterestResponse = addInterestCall.execute();
            AddInterest addInterest = addInterestResponse.body();

            if (addInterest != null && addInterest.getStatus() != null) {
                if (addInterest.getStatus().equalsIgnoreCase("Success")) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
