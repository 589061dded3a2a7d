/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Retrofit builds a proxy from
 * it, and each method returns an unexecuted Call that the caller runs synchronously or enqueues.
 * The annotations set where each argument goes: query strings, URL-encoded form bodies, multipart
 * bodies, converter-serialized bodies, URL path segments or an Authorization header. Responses are
 * converted into the model types. The endpoints cover sign-in and account changes, purchase
 * recording and checks, library and magazine listings, articles and news, community posts, ads,
 * geofences and sync. Many operations appear as a live and a test or dev path with matching
 * parameters, and several methods share one URL and differ only in the arguments they send.
 */
package com.evrorex.biblimags.api;

import com.google.gson.JsonObject;
import com.evrorex.biblimags.geofencing.mylocation.GeoModel;
import com.evrorex.biblimags.loginnew.model.EmailExists;
import com.evrorex.biblimags.loginnew.model.NewlogModel;
import com.evrorex.biblimags.loginnew.model.UserNew;
import com.evrorex.biblimags.models.AccentureModel;
import com.evrorex.biblimags.models.AddArticle;
import com.evrorex.biblimags.models.AddArticleResponse;
import com.evrorex.biblimags.models.AddBookMarkModel;
import com.evrorex.biblimags.models.AddClipMark;
import com.evrorex.biblimags.models.AddInterest;
import com.evrorex.biblimags.models.AddMyFavourite;
import com.evrorex.biblimags.models.AdvertisementCampign;
import com.evrorex.biblimags.models.AppConfigModel;
import com.evrorex.biblimags.models.AuthResponse;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.BannersResponse;
import com.evrorex.biblimags.models.BibliSync;
import com.evrorex.biblimags.models.BookMarksResponse;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.CategoryMagazines;
import com.evrorex.biblimags.models.ChangeDevice;
import com.evrorex.biblimags.models.CheckSyncResponse;
import com.evrorex.biblimags.models.CollectionsModel;
import com.evrorex.biblimags.models.CurrentIssue;
import com.evrorex.biblimags.models.DeleteArticle;
import com.evrorex.biblimags.models.DeleteArticleResponse;
import com.evrorex.biblimags.models.DeleteBookmark;
import com.evrorex.biblimags.models.DeleteClippings;
import com.evrorex.biblimags.models.DeletePost;
import com.evrorex.biblimags.models.DetailArticleModel;
import com.evrorex.biblimags.models.DynamoDbUpdation;
import com.evrorex.biblimags.models.FamilySharing;
import com.evrorex.biblimags.models.Feedback;
import com.evrorex.biblimags.models.Flag;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.GeoFenceMagazines;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetArticlesCategory;
import com.evrorex.biblimags.models.GetClippings;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetFollowingResponse;
import com.evrorex.biblimags.models.GetInterestResponse;
import com.evrorex.biblimags.models.GetLanguages;
import com.evrorex.biblimags.models.GetMagGoldResponse;
import com.evrorex.biblimags.models.GetSync;
import com.evrorex.biblimags.models.GetUserSavedArticlesResp;
import com.evrorex.biblimags.models.GoldLiteResult;
import com.evrorex.biblimags.models.GoldPrice;
import com.evrorex.biblimags.models.GroupsModel;
import com.evrorex.biblimags.models.InsertFollowResult;
import com.evrorex.biblimags.models.IsIssuePurchased;
import com.evrorex.biblimags.models.IssueVersion;
import com.evrorex.biblimags.models.IssueVersionNew;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.LibUser;
import com.evrorex.biblimags.models.LibraryIds;
import com.evrorex.biblimags.models.LiveCategory;
import com.evrorex.biblimags.models.MagDataResponse;
import com.evrorex.biblimags.models.MagazineMetaData;
import com.evrorex.biblimags.models.MagazineMetaDataNew;
import com.evrorex.biblimags.models.MyFavourite;
import com.evrorex.biblimags.models.NewsLanguageModel;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.models.NewsSourceFeedModel;
import com.evrorex.biblimags.models.PostModels;
import com.evrorex.biblimags.models.PostSetting;
import com.evrorex.biblimags.models.PurchasedMagazineResponse;
import com.evrorex.biblimags.models.RedeemCoupons;
import com.evrorex.biblimags.models.RelatedMagazine;
import com.evrorex.biblimags.models.SRZValidateUserResponse;
import com.evrorex.biblimags.models.SavedArticles;
import com.evrorex.biblimags.models.SearchMagazinesModel;
import com.evrorex.biblimags.models.SourceByLangModel;
import com.evrorex.biblimags.models.Status;
import com.evrorex.biblimags.models.StoreID;
import com.evrorex.biblimags.models.Stores;
import com.evrorex.biblimags.models.SubscribedMagazinesResponse;
import com.evrorex.biblimags.models.SubscriptionPrice;
import com.evrorex.biblimags.models.SubscriptionPricesAndIdentifiers;
import com.evrorex.biblimags.models.TopUserModel;
import com.evrorex.biblimags.models.TrackAd;
import com.evrorex.biblimags.models.TrendingClipsResponse;
import com.evrorex.biblimags.models.TrendingKeysModel;
import com.evrorex.biblimags.models.TrendingSearchModel;
import com.evrorex.biblimags.models.UpdateCountry;
import com.evrorex.biblimags.models.UpdateUserProfileModel;
import com.evrorex.biblimags.models.User;
import com.evrorex.biblimags.models.UserAction;
import com.evrorex.biblimags.models.UserChangePassword;
import com.evrorex.biblimags.models.UserExists;
import com.evrorex.biblimags.models.UserFollow;
import com.evrorex.biblimags.models.UserId;
import com.evrorex.biblimags.models.UserProfileModel;
import com.evrorex.biblimags.models.WifiLibraryMagazines;
import com.evrorex.biblimags.models.YouTubeModel;
import com.evrorex.biblimags.search.model.MagLog;
import com.evrorex.biblimags.search.model.PopularKeywords;
import com.evrorex.biblimags.search.model.SearchModel;
import com.evrorex.biblimags.search.model.discoverpages.DiscoverResponse;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Every path here is relative, so the host a call reaches comes from the base URL of the Retrofit
 * instance that created the proxy. Paths without a leading slash append to that base URL's path.
 * The few with a leading slash resolve from the host root instead. Each returned Call can be
 * executed or enqueued only once; clone it to repeat a request. The interface keeps no state, so
 * calls can be made in any order as far as this code is concerned.
 */
public interface ApiServices {

    // Track Ad Campaign
    @GET("trackad.php")
    Call<TrackAd> trackAdCampaign(@Query("cid") String cid, @Query("uniqid") String uniqid, @Query("pid") String pid, @Query("aid") String itemid, @Query("uid") String uid, @Query("dev") String device, @Query("os") String os,
                                  @Query("udid") String udid, @Query("intid") String intid, @Query("mid") String magazineid, @Query("pageno") String pageno, @Query("sess") String sess, @Query("isnews") String isnews,
                                  @Query("ucon") String country, @Query("mcon") String magazinecountry, @Query("sid") String storeid, @Query("eventcnt") String eventcnt, @Query("issid") String issid);

    /**
     * Takes the same eighteen query parameters, in the same order, as trackAdCampaign, but sends
     * them to trackad_test.php. Keep the two signatures in step when a parameter is added, so a
     * caller can switch endpoints by choosing the method alone. An argument passed as null is left
     * out of the query string rather than sent empty.
     */
    @GET("trackad_test.php")
    Call<TrackAd> trackAdCampaignDev(@Query("cid") String cid, @Query("uniqid") String uniqid, @Query("pid") String pid, @Query("aid") String itemid, @Query("uid") String uid, @Query("dev") String device, @Query("os") String os,
                                  @Query("udid") String udid, @Query("intid") String intid, @Query("mid") String magazineid, @Query("pageno") String pageno, @Query("sess") String sess, @Query("isnews") String isnews,
                                  @Query("ucon") String country, @Query("mcon") String magazinecountry, @Query("sid") String storeid, @Query("eventcnt") String eventcnt, @Query("issid") String issid);

    /**
     * Sends twenty query parameters describing the reader, the device and the item being shown.
     * Retrofit URL-encodes each value and appends them in declaration order, so age "25" and cat
     * "4" start the query as age=25&cat=4. The Java names differ from the keys in places:
     * subscriptionType goes out as mtype, userCountry as ucon, userid as uid and devicemodel as
     * dev.
     */
    @GET("getAds_v2.php")
    Call<AdvertisementCampign> getAdCampaign(@Query("age") String age, @Query("cat") String cat, @Query("con") String con,
                                             @Query("dev") String devicemodel, @Query("dtype") String devicetype,@Query("gender") String gender,
                                             @Query("issid") String issid, @Query("lan") String lan, @Query("libid") String libid,
                                             @Query("mid") String mid, @Query("mtype") String subscriptionType,@Query("os") String os,
                                             @Query("pid") String pid, @Query("scat") String scat, @Query("sid") String sid, @Query("ucon") String userCountry,
                                             @Query("uid") String userid, @Query("ulan") String userlan, @Query("pubId") String pubId, @Query("ns") String ns);

    /**
     * Mirrors getAdCampaign against ads/getAds_testing.php but has nineteen parameters. It has no
     * ns argument, so code switching between the two must drop that value.
     */
    @GET("ads/getAds_testing.php")
    Call<AdvertisementCampign> getAdCampaignDev(@Query("age") String age, @Query("cat") String cat, @Query("con") String con,
                                             @Query("dev") String devicemodel, @Query("dtype") String devicetype,@Query("gender") String gender,
                                             @Query("issid") String issid, @Query("lan") String lan, @Query("libid") String libid,
                                             @Query("mid") String mid, @Query("mtype") String subscriptionType,@Query("os") String os,
                                             @Query("pid") String pid, @Query("scat") String scat, @Query("sid") String sid, @Query("ucon") String userCountry,
                                             @Query("uid") String userid, @Query("ulan") String userlan, @Query("pubId") String pubId);

    /**
     * Posts to userVerifyAuth.php, the same script used by getUserVerify, signInWithPassword,
     * createAccount, submitEmailPreferences, submitPreferences and getTwitterUserVerify. These
     * seven requests differ only in the fields they carry, chiefly type. Here the argument named
     * sex goes out as gender, accessTocken as accessToken and channel as referrer. Null arguments
     * are dropped from the form body.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getFBUserVerify(@Field("email") String userEmail,
                                  @Field("fbName") String fbName,
                                  @Field("type") String type,
                                  @Field("udid") String udid,
                                  @Field("token") String token,
                                  @Field("accessToken") String accessTocken,
                                  @Field("dev") String dev,
                                  @Field("fbid") String fbid,
                                  @Field("cc") String cc,
                                  @Field("dob") String dob,
                                  @Field("gender") String sex,
                                  @Field("app_version") String app_version,
                                  @Field("auto_login") String auto_login,
                                  @Field("uid") String uid,
                                  @Field("ctp") String ctp,
                                  @Field("referrer") String channel,
                                  @Field("isLib") String isLib,
                                  @Field("device_name") String deviceName);

    /**
     * Posts only the email, the isOTP flag, the isLib flag and the device name, and maps the reply
     * to NewlogModel rather than UserNew. Its path includes services/mobile/v4/nl, while
     * checkEmailExistsOrNot posts to a bare userEmailAuth.php, so under one base URL the two reach
     * different URLs.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userEmailAuth.php")
    Call<NewlogModel> getLoginAuth(@Field("email") String userEmail,
                                   @Field("isOTP") String isOtp,
                                   @Field("isLib") String isLib,
                                   @Field("device_name") String deviceName);

    /**
     * Carries the code the user entered in the otp field and sends signUpType under the key type.
     * Every field is a String. Passing null instead of an empty string removes that field from the
     * body entirely, which changes what the server receives.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getUserVerify(@Field("email") String userEmail,
                                @Field("otp") String otp,
                                @Field("cc") String cc,
                                @Field("app_version") String app_version,
                                @Field("auto_login") String auto_login,
                                @Field("dev") String dev,
                                @Field("type") String signUpType,
                                @Field("uid") String uid,
                                @Field("udid") String udid,
                                @Field("token") String token,
                                @Field("ctp") String ctp,
                                @Field("referrer") String channel,
                                @Field("isLib") String isLib,
                                @Field("device_name") String deviceName);

    /**
     * Sends eleven form fields, combining the email lookup with device, version and isOTP data.
     * The path has no directory prefix, so it resolves directly under whatever path the base URL
     * ends with.
     */
    @FormUrlEncoded
    @POST("userEmailAuth.php")
    Call<EmailExists> checkEmailExistsOrNot(@Field("email") String userEmail,
                                            @Field("udid") String udid,
                                            @Field("token") String token,
                                            @Field("dev") String dev,
                                            @Field("cc") String cc,
                                            @Field("app_version") String app_version,
                                            @Field("auto_login") String auto_login,
                                            @Field("uid") String uid,
                                            @Field("isOTP") String isOtp,
                                            @Field("isLib") String isLib,
                                            @Field("device_name") String deviceName);

    /**
     * Password sign-in. currency_code goes out as cc and channel as referrer. Form encoding
     * percent-escapes each value, so a password containing & or = still arrives as a single field.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> signInWithPassword(@Field("email") String email,
                                     @Field("password") String password,
                                     @Field("type") String type,
                                     @Field("udid") String udid,
                                     @Field("token") String token,
                                     @Field("dev") String dev,
                                     @Field("cc") String currency_code,
                                     @Field("app_version") String app_version,
                                     @Field("auto_login") String auto_login,
                                     @Field("uid") String uid,
                                     @Field("ctp") String ctp,
                                     @Field("referrer") String channel,
                                     @Field("isLib") String isLib,
                                     @Field("device_name") String deviceName);

    /**
     * Posts fifteen fields to create an account. Java matches arguments by position and every
     * parameter is a String, so a swapped pair such as email and name compiles silently and sends
     * each value under the other's key. Keep the argument order exactly as declared here.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> createAccount(@Field("app_version") String app_version,
                                @Field("auto_login") String auto_login,
                                @Field("cc") String cc,
                                @Field("dev") String dev,
                                @Field("email") String email,
                                @Field("name") String name,
                                @Field("password") String password,
                                @Field("token") String token,
                                @Field("type") String type,
                                @Field("udid") String udid,
                                @Field("uid") String uid,
                                @Field("ctp") String ctp,
                                @Field("referrer") String channel,
                                @Field("isLib") String isLib,
                                @Field("device_name") String deviceName);

    /**
     * Sends whatever keys the map holds as form fields. Retrofit throws IllegalArgumentException
     * while building the request if the map has a null key or value, so blank preferences must be
     * empty strings. The reply is typed Object, so the caller receives whatever the converter
     * produces and has to inspect it.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<Object> submitEmailPreferences(@FieldMap HashMap<String, String> fields);

    /**
     * Same path, map shape and Object reply as submitEmailPreferences; the two requests differ
     * only in the keys the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<Object> submitPreferences(@FieldMap HashMap<String, String> fields);

    /**
     * Posts email, country code, dev, isLib and device name to getUserDet.php, and maps the reply
     * to the User model rather than UserNew.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/getUserDet.php")
    Call<User> autoLogin(@Field("email") String email,
                         @Field("country_code") String country_code,
                         @Field("dev") String dev,
                         @Field("isLib") String isLib,
                         @Field("device_name") String deviceName);


    /**
     * Sends one form field, id, and maps the answer to UserExists.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isUserExists.php")
    Call<UserExists> isUserExists(@Field("id") String id);

    /**
     * A GET whose eight values, including the child email, travel in the URL query string.
     * Retrofit percent-encodes each value. isKid is passed as a String flag like the rest.
     */
    @GET("InsertChild.php")
    Call<Flag> insertChild(@Query("pid") String pid, @Query("cemail") String cemail, @Query("udid") String udid,@Query("unq") String unq,@Query("dev") String dev, @Query("os") String os, @Query("cc") String cc, @Query("isKid") String isKid);

    /**
     * Takes the same eight parameters in the same order as insertChild, sent to
     * InsertChildTest.php.
     */
    @GET("InsertChildTest.php")
    Call<Flag> insertChildTest(@Query("pid") String pid, @Query("cemail") String cemail, @Query("udid") String udid,@Query("unq") String unq,@Query("dev") String dev, @Query("os") String os, @Query("cc") String cc, @Query("isKid") String isKid);

    /**
     * The parameter named udidpid is sent under the key udid. The reply is a FamilySharing model
     * rather than a Flag.
     */
    @GET("GetChild_v6.php")
    Call<FamilySharing> getChild(@Query("uid") String uid, @Query("udid") String udidpid, @Query("unq") String unq, @Query("dev") String dev, @Query("os") String os,@Query("cc") String cc);

    /**
     * Sends the uid, the is_parent flag and the email along with the same device keys (udid, unq,
     * dev, os, cc) that insertChild uses.
     */
    @GET("CancelSubscription.php")
    Call<Flag> parentCancel(@Query("uid") String uid, @Query("is_parent") String is_parent,@Query("email") String email,@Query("udid") String udid,@Query("unq") String unq,@Query("dev") String dev, @Query("os") String os,@Query("cc") String cc);

    /**
     * The token string goes into the Authorization header unchanged, so any scheme prefix the
     * server expects must already be in the string. A null token omits the header. The UserId body
     * is serialized by the converter registered on the Retrofit instance.
     */
    @POST("getuser_issues")
    Call<PurchasedMagazineResponse> getUserIssues(@Header("Authorization") String token,
                                                  @Body UserId userId);


    /**
     * Same Authorization-header-plus-UserId-body shape as getUserIssues, answered with
     * GetClippings.
     */
    @POST("get_clips")
    Call<GetClippings> getClippings(@Header("Authorization") String token,
                                    @Body UserId userId);

    /**
     * Takes the same UserId body type as getClippings. The signature has no separate clip-id
     * parameter, so whatever the deletion needs travels in that object's fields.
     */
    @POST("delete_clips")
    Call<DeleteClippings> deleteClippings(@Header("Authorization") String token,
                                          @Body UserId userId);

    /**
     * Feedback is both the request body and the response type.
     */
    @POST("sendFeedback")
    Call<Feedback> postUserFeedback(@Header("Authorization") String token,
                                                            @Body Feedback userFeedback);

    /**
     * The body parameter named type is a UserId object, not a type string, like the other calls in
     * this group.
     */
    @POST("getbookmark")
    Call<BookMarksResponse> getUserBookMarks(@Header("Authorization") String token,
                                                  @Body UserId type);

    /**
     * From getUserIssues down to getMagGold, every call is a POST with the token in the
     * Authorization header and a single body. The body is a UserId except for sendFeedback,
     * add_art and delete_art, which have their own body types.
     */
    @POST("get_followkeyword")
    Call<GetFollowingResponse> getFollowingKeyWords(@Header("Authorization") String token,
                                                          @Body UserId type);

    /**
     * Returns the saved articles as GetUserSavedArticlesResp. Adding and removing them goes
     * through addArticle and deleteArticle, which take AddArticle and DeleteArticle bodies instead
     * of UserId.
     */
    @POST("get_art")
    Call<GetUserSavedArticlesResp> getUserSavedArticles(@Header("Authorization") String token,
                                                             @Body UserId type);

    /**
     * Reads interests with a UserId body. addMyInterest below writes them using the same body
     * type.
     */
    @POST("getMyInterest")
    Call<GetInterestResponse> getMyInterest(@Header("Authorization") String token,
                                           @Body UserId type);

    /**
     * Reads favourites as a MyFavourite model. addMyFavourite and deleteMyFavourite both answer
     * with AddMyFavourite instead.
     */
    @POST("getMyFav")
    Call<MyFavourite> getMyFavourites(@Header("Authorization") String token,
                                      @Body UserId type);

    /**
     * Adding a bookmark takes a UserId body, so the bookmark details must ride inside that object.
     */
    @POST("add_bks")
    Call<AddBookMarkModel> addBookMark(@Header("Authorization") String token,
                                       @Body UserId type);

    /**
     * One of the few calls in this group with a dedicated request type: AddArticle in,
     * AddArticleResponse out.
     */
    @POST("add_art")
    Call<AddArticleResponse> addArticle(@Header("Authorization") String token,
                                        @Body AddArticle type);

    /**
     * DeleteArticle in, DeleteArticleResponse out.
     */
    @POST("delete_art")
    Call<DeleteArticleResponse> deleteArticle(@Header("Authorization") String token,
                                              @Body DeleteArticle type);

    /**
     * The path deletebookmark has no underscore, unlike delete_clips and delete_art, so copy route
     * names exactly as written.
     */
    @POST("deletebookmark")
    Call<DeleteBookmark> deleteBookMark(@Header("Authorization") String token,
                                              @Body UserId type);

    /**
     * Answered with SubscribedMagazinesResponse. getUserIssues answers with
     * PurchasedMagazineResponse.
     */
    @POST("getuser_subs")
    Call<SubscribedMagazinesResponse> getUserSubscribedMagazines(@Header("Authorization") String token,
                                                @Body UserId type);

    /**
     * Removal returns the same AddMyFavourite type as addition, so one response handler can serve
     * both calls.
     */
    @POST("deletemy_fav")
    Call<AddMyFavourite> deleteMyFavourite(@Header("Authorization") String token,
                                         @Body UserId type);

    /**
     * Same body and response types as deleteMyFavourite; only the route name differs.
     */
    @POST("addmy_fav")
    Call<AddMyFavourite> addMyFavourite(@Header("Authorization") String token,
                                           @Body UserId type);

    /**
     * Answered with AddInterest.
     */
    @POST("addmy_interest")
    Call<AddInterest> addMyInterest(@Header("Authorization") String token,
                                    @Body UserId type);

    /**
     * Answered with GetMagGoldResponse.
     */
    @POST("getGold")
    Call<GetMagGoldResponse> getMagGold(@Header("Authorization") String token,
                                            @Body UserId type);

    /**
     * Posts to the shared userVerifyAuth.php with twitter_id and twitter_name in place of fbid and
     * fbName. It has no dob or gender fields, unlike getFBUserVerify.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userVerifyAuth.php")
    Call<UserNew> getTwitterUserVerify(@Field("email") String userEmail,
                                       @Field("twitter_id") String twitterId,
                                       @Field("twitter_name") String twitterName,
                                       @Field("type") String type,
                                       @Field("accessToken") String accessToken,
                                       @Field("dev") String dev,
                                       @Field("ctp") String ctp,
                                       @Field("udid") String udid,
                                       @Field("token") String token,
                                       @Field("cc") String cc,
                                       @Field("app_version") String app_version,
                                       @Field("auto_login") String auto_login,
                                       @Field("uid") String uid,
                                       @Field("referrer") String channel,
                                       @Field("isLib") String isLib,
                                       @Field("device_name") String deviceName);

    /**
     * Posts twenty-three fields to userAuth.php, including device descriptors such as model,
     * manufacturer, hardware, fingerprint, imei and os_version. The Java names differ from the
     * keys in places: type goes out as is_fb, uuId as device_id and twitter_name as tw_name.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userAuth.php")
    Call<User> getUser(@Field("email") String userEmail,
                       @Field("password") String password,
                       @Field("is_fb") String type,
                       @Field("first_name") String first_name,
                       @Field("last_name") String last_name,
                       @Field("device_name") String device_name,
                       @Field("device_model") String model,
                       @Field("manufacturer") String manufacturer,
                       @Field("device_hardware") String hardware,
                       @Field("fingerprint") String fingerprint,
                       @Field("imei") String imei,
                       @Field("os_version") String os_version,
                       @Field("language") String language,
                       @Field("device_id") String uuId,
                       @Field("device_type") String deviceType,
                       @Field("user_source") String user_source,
                       @Field("country_code") String country_code,
                       @Field("country") String country,
                       @Field("dev") String dev,
                       @Field("tw_name") String twitter_name,
                       @Field("uid") String uid,
                       @Field("fb_id") String fb_id,
                       @Field("udid") String udid);
    /**
     * Posts twenty-four fields to userReg.php. Compared with getUser it adds ispromomail, sex, dob
     * and app_version, and drops is_fb, tw_name and fb_id. The reply is the same User model.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/userReg.php")
    Call<User> userReg(@Field("email") String userEmail,
                       @Field("password") String password,
                       @Field("first_name") String first_name,
                       @Field("last_name") String last_name,
                       @Field("ispromomail") String ispromomail,
                       @Field("sex") String sex,
                       @Field("dob") String dob,
                       @Field("device_name") String device_name,
                       @Field("device_model") String model,
                       @Field("manufacturer") String manufacturer,
                       @Field("device_hardware") String hardware,
                       @Field("fingerprint") String fingerprint,
                       @Field("imei") String imei,
                       @Field("os_version") String os_version,
                       @Field("language") String language,
                       @Field("device_id") String uuId,
                       @Field("device_type") String deviceType,
                       @Field("user_source") String user_source,
                       @Field("country_code") String country_code,
                       @Field("country") String country,
                       @Field("dev") String dev,
                       @Field("app_version") String app_version,
                       @Field("uid") String uid,
                       @Field("udid") String udid);

    /**
     * Identifies the account only by the user_id form field; there is no Authorization header. A
     * null argument leaves that field out of the body.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/updateUserDet.php")
    Call<Status> updateUserDet(
                       @Field("password") String password,
                       @Field("first_name") String first_name,
                       @Field("last_name") String last_name,
                       @Field("sex") String sex,
                       @Field("dob") String dob,
                       @Field("country_code") String country_code,
                       @Field("dev") String dev,
                       @Field("app_version") String app_version,
                       @Field("udid") String udid,
                       @Field("user_id") String user_id);

    /**
     * The argument transactionReceipt is sent under the key payment_reciept. Two prices travel
     * together: usr_price with usr_cur_code, and a separate price field.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/upgradeFamilySharing.php")
    Call<Flag> upgradeAccount(@Field("user_id") String user_id,
                              @Field("identifier") String identifier,
                              @Field("payment_reciept") String transactionReceipt,
                              @Field("usr_price") String usr_price,
                              @Field("usr_cur_code") String usr_cur_code,
                              @Field("price") String price,
                              @Field("usr_con_code") String usr_con_code);

    /**
     * Each map entry becomes a URL-encoded query parameter. Retrofit throws
     * IllegalArgumentException for a null key or value, so filters without a value must be removed
     * from the map rather than set to null.
     */
    @GET("magazine-libaray")
    Call<MagDataResponse> getLibraryMagazines(@QueryMap HashMap<String, String> filters);

    /**
     * Answered with IssueVersionNew. The older getIssues overloads use explicit parameters and
     * return IssueVersion.
     */
    @GET("getIssuesByMag")
    Call<IssueVersionNew> getMagIssues(@QueryMap HashMap<String, String> filters);

    /**
     * One of four filter-map routes answered with MagDataResponse, so one parser can serve them
     * all. getSearchBibliLibraryMagazines uses this same path but asks for an untyped Object.
     */
    @GET("bibli/magazine-filter")
    Call<MagDataResponse> getBibliLibraryMagazines(@QueryMap HashMap<String, String> filters);

    /**
     * The same map-of-filters shape as the other MagDataResponse routes. The route name
     * magazine-filter has no bibli prefix.
     */
    @GET("magazine-filter")
    Call<MagDataResponse> getMagazinesBasedOnCategory(@QueryMap HashMap<String, String> filters);

    /**
     * The cloudlibrary-prefixed route. getMagazineRelated sends fixed parameters to
     * magazine-related and gets the same MagDataResponse type.
     */
    @GET("cloudlibrary/magazine-related")
    Call<MagDataResponse> getBibliRelatedMagazines(@QueryMap HashMap<String, String> filters);

    /**
     * Sends twenty-three fields to the bibli userAuth.php. The last field is islibrary where
     * getUser sends udid. The reply is UserNew rather than User.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/bibli/userAuth.php")
    Call<UserNew> getBibliLoginUserVerify(@Field("email") String userEmail,
                                          @Field("password") String password,
                                          @Field("is_fb") String type,
                                          @Field("first_name") String first_name,
                                          @Field("last_name") String last_name,
                                          @Field("device_name") String device_name,
                                          @Field("device_model") String model,
                                          @Field("manufacturer") String manufacturer,
                                          @Field("device_hardware") String hardware,
                                          @Field("fingerprint") String fingerprint,
                                          @Field("imei") String imei,
                                          @Field("os_version") String os_version,
                                          @Field("language") String language,
                                          @Field("device_id") String uuId,
                                          @Field("device_type") String deviceType,
                                          @Field("user_source") String user_source,
                                          @Field("country_code") String country_code,
                                          @Field("country") String country,
                                          @Field("dev") String dev,
                                          @Field("tw_name") String twitter_name,
                                          @Field("uid") String uid,
                                          @Field("fb_id") String fb_id,
                                          @Field("islibrary") String islibrary);

    /**
     * Coordinates are Strings, so the caller decides their formatting and precision before the
     * call. This route and getGeoFence share the dev/getGeoFence path with different parameter
     * sets.
     */
    @GET("dev/getGeoFence")
    Call<GeoModel> getTcsGeoFence(@Query("user_id") String user_id,
                                  @Query("udid") String udid,
                                  @Query("lat") String lat,
                                  @Query("lng") String lng,
                                  @Query("os") String os,
                                  @Query("device_name") String device_name,
                                  @Query("referrer") String referrer,
                                  @Query("token") String token);

    /**
     * Sends thirteen query parameters: position, accuracy, altitude, speed, floor and the visit
     * fields, all as Strings. Any that are unknown can be passed as null and are then omitted.
     */
    @GET("dev/getGeoFence")
    Call<GeoModel> getGeoFence(@Query("user_id") String user_id,
                               @Query("udid") String udid,
                               @Query("lat") String lat,
                               @Query("lng") String lng,
                               @Query("os") String os,
                               @Query("horizontal_accuracy") String horizontal_accuracy,
                               @Query("vertical_accuracy") String vertical_accuracy,
                               @Query("alt") String alt,
                               @Query("speed") String speed,
                               @Query("device_name") String device_name,
                               @Query("floor") String floor,
                               @Query("visit") String visit,
                               @Query("visitType") String visitType);

    /**
     * Takes no arguments. Every request is identical, and the GeoModel reply has the same type as
     * the per-user geofence calls.
     */
    @GET("dev/getAllGeoFence")
    Call<GeoModel> getAllGeoFence();

    /**
     * Returns a list of PopularKeywords built from filters in the map; null entries in the map
     * throw while the request is built.
     */
    @GET("getTrendingMagArtNews.php")
    Call<List<PopularKeywords>> getPopularKeywords(@QueryMap HashMap<String, String> filters);

    /**
     * Map-based issue lookup answered with CurrentIssue. getIssuesDetails reaches the same route
     * through a single issid parameter and gets an Issues model.
     */
    @GET("getIssueDetails")
    Call<CurrentIssue> getIssueDetails(@QueryMap HashMap<String, String> filters);

    /**
     * Sends the frst_dt and lst_dt values along with mcv and dev; the argument named device is
     * sent as dev.
     */
    @GET("getSplIssues.php")
    Call<IssueVersion> getSpecialIssues(@Query("mag_id") String magid,
                                        @Query("frst_dt") String frst_dt,
                                        @Query("lst_dt")String lst_dt,
                                        @Query("mcv") String mcv,
                                        @Query("dev") String device);

    /**
     * Overloaded with the next method. Java picks by argument count: three Strings select this
     * version, which sends no frst_dt.
     */
    @GET("getIssues.php")
    Call<IssueVersion> getIssues(@Query("mag_id") String magid,
                                 @Query("mcv") String mcv,
                                 @Query("dev") String device);

    /**
     * The four-argument overload. Its second argument goes out as frst_dt, so a caller meaning mcv
     * there would send it under the wrong key without any compile error.
     */
    @GET("getIssues.php")
    Call<IssueVersion> getIssues(@Query("mag_id") String magid,
                                 @Query("frst_dt") String frst_dt,
                                 @Query("mcv") String mcv,
                                 @Query("dev") String device);

    /**
     * The trailing question mark is part of the relative URL, and Retrofit appends issid after it.
     */
    @GET("getIssueDetails?")
    Call<Issues> getIssuesDetails(@Query("issid") String issid);

    /**
     * Map-based, answered with GetDetailedArticles like the other article listings.
     */
    @GET("recommended-reads")
    Call<GetDetailedArticles> getRecomonddedReads(@QueryMap HashMap<String, String> filters);

    /**
     * search_list and search below share the DiscoverResponse type and take the same filter map,
     * so a caller can page with one route and load with the other without changing the parsing.
     */
    @GET("search_list")
    Call<DiscoverResponse> getDiscoverMorePages(@QueryMap HashMap<String, String> filters);

    @GET("search")
    Call<DiscoverResponse> getDiscoverPages(@QueryMap HashMap<String, String> filters);


    /**
     * Explicit-parameter form of the related-magazine query. mid, gold, storeID and ageRating go
     * out under those exact keys.
     */
    @GET("magazine-related")
    Call<MagDataResponse> getMagazineRelated(@Query("mid") String mid,
                                             @Query("gold") String gold,
                                             @Query("storeID") String storeID,
                                             @Query("ageRating") String ageRating);


    /**
     * Map-based metadata route answered with MagazineMetaDataNew. getMagazineMetaData uses
     * magmeta.php with three fixed parameters and the older MagazineMetaData type.
     */
    @GET("magMeta")
    Call<MagazineMetaDataNew> getMagMetaData(@QueryMap HashMap<String, String> filters);

    /**
     * Sends mid, dev and mmv as query parameters.
     */
    @GET("magmeta.php")
    Call<MagazineMetaData> getMagazineMetaData(@Query("mid") String mid,
                                               @Query("dev") String dev,
                                               @Query("mmv") String mmv);

    /**
     * Returns a list of Category built from the filter map.
     */
    @GET("getCategories")
    Call<List<Category>> getCategories(@QueryMap HashMap<String, String> filters);

    /**
     * Takes one storeID parameter.
     */
    @GET("collections")
    Call<CollectionsModel> getCollections(@Query("storeID") String storeID);

    /**
     * Sends the language and country codes to the webservices directory.
     */
    @GET("webservices/getSourceByCat.php")
    Call<SourceByLangModel> getSourceByLan(@Query("lan") String lan,@Query("con") String con);

    /**
     * Retrofit replaces {feedid} and percent-encodes it, so a feedid of "12" gives
     * magazine/12/category.json, and a slash inside the value becomes %2F instead of a new path
     * segment.
     */
    @GET("magazine/{feedid}/category.json")
    Call<NewsSourceFeedModel> getSourceFeeds(@Path("feedid") String feedid);

    /**
     * Both placeholders are encoded separately; id "5" and catid "7" give magazine/5/7.json.
     */
    @GET("magazine/{id}/{catid}.json")
    Call<NewsLiveModel> getLiveSource(@Path("id") String id,
                                      @Path("catid") String catid);

    /**
     * The whole article value becomes one encoded segment before .json, so it cannot carry a
     * sub-path. Use getDetailedArticle for that.
     */
    @GET("magazine/{article}.json")
    Call<DetailArticleModel> getNewsArticle(@Path("article") String article);

    /**
     * encoded = true inserts the value as-is with its slashes kept. A caller can therefore pass a
     * full relative path such as articles/1/2/3/3.json. Any characters that need escaping must
     * already be escaped by the caller.
     */
    @GET("{url}")
    Call<GetArticle> getDetailedArticle(@Path(value = "url", encoded = true) String url);

    /**
     * The {artid} placeholder appears twice and both copies get the same value. magid "12",
     * issueid "34" and artid "56" give /articles/12/34/56/56.json. The leading slash resolves from
     * the host root and ignores any path in the base URL.
     */
    @GET("/articles/{magid}/{issueid}/{artid}/{artid}.json")
    Call<GetArticle> getDetailedArticleShare(@Path("magid") String magid,
                                             @Path("issueid") String issueid,
                                             @Path("artid") String artid);

    /**
     * Same template as getDetailedArticleShare but without the leading slash, so it resolves under
     * the base URL's path instead of the host root.
     */
    @GET("articles/{magid}/{issueid}/{artid}/{artid}.json")
    Call<GetArticle> getArticleDetailsByID(@Path("magid") String magid,
                                           @Path("issueid") String issueid,
                                           @Path("artid") String artid);

    /**
     * Returns a list of LiveCategory for the given language and country.
     */
    @GET("webservices/getCategories.php")
    Call<List<LiveCategory>> getLiveCategories(@Query("lan") String lan,@Query("con") String con);

    /**
     * Pages with the p parameter; the argument pagno is sent as p.
     */
    @GET("webservices/getTopNews.php")
    Call<NewsLiveModel> getTopNews(@Query("lan") String lan, @Query("p") String pagno,@Query("con") String con);


    /**
     * Also targets webservices/searchByKey.php, as getCategoryArticlesbyPage does, but sends sid,
     * lan, key and p rather than key, con, lan, cat and p.
     */
    @GET("webservices/searchByKey.php")
    Call<NewsLiveModel> searchByKey(@Query("sid") String storeid,@Query("lan") String lan, @Query("key") String key,@Query("p") String pagno);

    /**
     * Takes no arguments and returns a list of NewsLanguageModel.
     */
    @GET("webservices/getLanguages.php")
    Call<List<NewsLanguageModel>> getLanguages();

    /**
     * All six values are Strings, so maxResults must be formatted by the caller. Passing null for
     * pageToken omits it, which is how a request without a page token is made.
     */
    @GET("youtube/v3/search")
    Call<YouTubeModel> getYouTubeVideos(@Query("q") String key,
                                        @Query("part") String part,
                                        @Query("maxResults") String maxResults,
                                        @Query("type") String type,
                                        @Query("key") String resultKey,
                                        @Query("pageToken")String pageToken);

    /**
     * Posts thirteen fields to the insertPost? route, ending with storeid.
     */
    @FormUrlEncoded
    @POST("insertPost?")
    Call<InsertFollowResult> insertFollowPostLocal(@Field("grpid") String grpid,
                                                   @Field("uid") String uid,
                                                   @Field("posttype") String posttype,
                                                   @Field("title") String title,
                                                   @Field("image") String image,
                                                   @Field("url") String url,
                                                   @Field("magid") String magid,
                                                   @Field("issid") String issid,
                                                   @Field("id") String id,
                                                   @Field("region") String region,
                                                   @Field("lang") String lang,
                                                   @Field("usrname") String usrname,
                                                   @Field("storeid") String storeId);
    /**
     * Posts thirteen fields to insertPost.php. It ends with userimg (the argument image1) instead
     * of storeid, so the two are not interchangeable even though the other twelve keys match.
     */
    @FormUrlEncoded
    @POST("insertPost.php")
    Call<InsertFollowResult> insertFollowPost(@Field("grpid") String grpid,
                                              @Field("uid") String uid,
                                              @Field("posttype") String posttype,
                                              @Field("title") String title,
                                              @Field("image") String image,
                                              @Field("url") String url,
                                              @Field("magid") String magid,
                                              @Field("issid") String issid,
                                              @Field("id") String id,
                                              @Field("region") String region,
                                              @Field("lang") String lang,
                                              @Field("usrname") String usrname,
                                              @Field("userimg") String image1);


    /**
     * Sends sid and the isLogged flag as query parameters.
     */
    @GET("services/mobile/v4/cl/getArticleCategories.php")
    Call<List<GetArticlesCategory>> getArticleCategories(@Query("sid") String sid,@Query("isLogged") String isLogged);

    /**
     * Takes no arguments and returns a list of Forex rates.
     */
    @GET("getCurrencyRate.php")
    Call<List<Forex>> getForexRates();

    /**
     * The trailing question mark stays in the URL and the five parameters are appended after it.
     * ageRate is the only age filter among the category article calls.
     */
    @GET("services/mobile/v4/cl/articles/getArticles_v1.php?")
    Call<GetDetailedArticles> getArticles(@Query("sid") String sid,
                                          @Query("lan") String lan,
                                          @Query("cat_id") String cat_id,
                                          @Query("p") String p,
                                          @Query("ageRate") String ageRate);

    /**
     * encoded = true skips Retrofit's escaping of map keys and values, so callers must
     * percent-encode them first. For example, a value containing & must be given as %26, or it
     * splits into an extra parameter.
     */
    @GET("article-filter")
    Call<GetDetailedArticles> getUserArticlesbyFilter(@QueryMap(encoded = true) HashMap<String, String> params);

    /**
     * Same five parameters as getArticles, sent to the multi-category script. cat_id is one
     * String, so several categories must be packed into it by the caller.
     */
    @GET("services/mobile/v4/cl/articles/getMultipleCatArticles_v1.php")
    Call<GetDetailedArticles> getArticlesForYou(@Query("sid") String sid,
                                                @Query("lan") String lan,
                                                @Query("cat_id") String cat_id,
                                                @Query("p") String p,
                                                @Query("ageRate") String ageRate);

    /**
     * Video variant of getArticlesForYou with no ageRate parameter.
     */
    @GET("services/mobile/v4/cl/articles/getMultipleCatArticles_video.php?")
    Call<GetDetailedArticles> getArticlesVideoForYou(@Query("sid") String sid,
                                                @Query("lan") String lan,
                                                @Query("cat_id") String cat_id,
                                                @Query("p") String p);


    /**
     * The argument named cat_id is sent under the key key.
     */
    @GET("services/mobile/v4/cl/getArticlesByKey.php")
    Call<GetDetailedArticles> getArticlesByKey(@Query("sid") String sid,
                                               @Query("lan") String lan,
                                               @Query("key") String cat_id);

    /**
     * Answered with TrendingKeysModel. getsuggest sends the same two keys to getPopularNews.php
     * and gets the same type.
     */
    @GET("services/mobile/v4/nl/articles/getPopularArticles.php")
    Call<TrendingKeysModel> getArticleSuggest(@Query("sid") String sid,
                                              @Query("keyword") String keyword);

    /**
     * Pages with p; the argument pageno is sent as p.
     */
    @GET("services/mobile/v4/cl/articles/getArticlesByMag.php")
    Call<GetDetailedArticles> getIssueArticles(@Query("mag_id")String mag_id,
                                               @Query("p") String pageno);

    /**
     * Takes one issue_id and no page parameter.
     */
    @GET("services/mobile/v4/cl/articles/getArticlesByIss.php?")
    Call<GetDetailedArticles> getEasyRead(@Query("issue_id")String issue_id);

    /**
     * getTopUsers and the five calls after it all return a list of TopUserModel, so one list
     * adapter can serve them all.
     */
    @GET("getTopUsers?")
    Call<List<TopUserModel>> getTopUsers(@Query("usrid") String usrId);

    /**
     * Sends post_Id with a capital I, exactly as the server route names it here.
     */
    @GET("getLikes?")
    Call<List<TopUserModel>> getLikes(@Query("post_Id") String postid,
                                      @Query("usrid") String usrId);

    /**
     * Lists users in a group for the viewer usrid.
     */
    @GET("getUsersInGroup?")
    Call<List<TopUserModel>> getUsersInGroup(@Query("grpid") String grpid,
                                             @Query("usrid") String usrId);

    /**
     * Takes only usrid.
     */
    @GET("getUserFrnds?")
    Call<List<TopUserModel>> getUserFrnds(@Query("usrid") String usrId);

    /**
     * Takes only usrid; getUserFollower below is the same call on another route.
     */
    @GET("getUserFollowing?")
    Call<List<TopUserModel>> getUserFollowing(@Query("usrid") String usrId);

    /**
     * Takes only usrid.
     */
    @GET("getUserFollower?")
    Call<List<TopUserModel>> getUserFollower(@Query("usrid") String usrId);

    /**
     * The post id goes out as id and the viewer as usr_id.
     */
    @GET("getPostDetails?")
    Call<PostModels> getPostDetails(@Query("id") String postId,
                                    @Query("usr_id") String usrId);

    /**
     * Shares its path with getFollowingArticle. This one sends lastopendate and reads a list of
     * GroupsModel, while that one sends only usr_id and reads a list of PostModels.
     */
    @GET("follow/getUserGroups.php?")
    Call<List<GroupsModel>> getUserGroups(@Query("usr_id") String usrId,
                                          @Query("lastopendate") String lastopendate);

    /**
     * Returns a single PostModels object, not a list, and pages with page.
     */
    @GET("getUserLikedPost")
    Call<PostModels> getLikedPost(@Query("grpusrid") String grpusrid,
                                  @Query("usrid") String usrid,
                                  @Query("page") String page);


    /**
     * Returns a list of PostModels, unlike getLikedPost and getPosts.
     */
    @GET("getUserPosts?")
    Call<List<PostModels>> getUserPosts(@Query("usr_id") String usrId,
                                        @Query("post_usr_id") String postusrId);

    /**
     * Reads the notification setting that updateCommunityNotification writes.
     */
    @GET("getgroupnotificationstatus?")
    Call<PostSetting> getPostNotificationSetting(@Query("usr_id") String usrId,
                                                 @Query("grp_id") String grpId);

    /**
     * getAllGroups and getGroupsforPost send the same five keys and read the same type; only the
     * route differs.
     */
    @GET("getGroups?")
    Call<List<GroupsModel>> getAllGroups(@Query("usr_id") String usrId,
                                         @Query("lastopendate") String lastopendate,
                                         @Query("sid") String sid,
                                         @Query("lan") String lan,
                                         @Query("dev_type") String dev_type);

    /**
     * Same five parameters and List<GroupsModel> reply as getAllGroups.
     */
    @GET("getGroupsforPost?")
    Call<List<GroupsModel>> getGroupsforPost(@Query("usr_id") String usrId,
                                             @Query("lastopendate") String lastopendate,
                                             @Query("sid") String sid,
                                             @Query("lan") String lan,
                                             @Query("dev_type") String dev_type);

    /**
     * Pages with page and returns a single PostModels object.
     */
    @GET("getPosts?")
    Call<PostModels> getPosts(@Query("usr_id") String usrId,
                                  @Query("grpusrid") String grpusrid,
                                  @Query("sid") String sid,
                                  @Query("lan") String lan,
                                  @Query("page") String page);

    /**
     * Form POST whose notification_status is a String flag. The reply type is UserFollow.
     */
    @FormUrlEncoded
    @POST("groupnotificationstatus")
    Call<UserFollow> updateCommunityNotification(@Field("usr_id") String usrId,
                                                 @Field("grp_id") String grpId,
                                                 @Field("notification_status") String notification_status);

    /**
     * Five form fields; likeStatus carries the like state as a String.
     */
    @FormUrlEncoded
    @POST("usrAction?")
    Call<UserAction> usrAction(@Field("usr_id") String usrId,
                               @Field("postid") String postId,
                               @Field("type") String type,
                               @Field("postusrid") String postusrId,
                               @Field("likeStatus") String likeStatus);

    /**
     * The argument grpId is sent under the key grp_usr_id.
     */
    @FormUrlEncoded
    @POST("usrFollow?")
    Call<UserFollow> usrFollow(@Field("grp_usr_id") String grpId,
                               @Field("usr_id") String usrid,
                               @Field("type") String type,
                               @Field("followstatus") String followstatus);

    /**
     * Posts thirteen fields and maps the reply to User.
     */
    @FormUrlEncoded
    @POST("createUser?")
    Call<User> createUser(@Field("id") String id,
                          @Field("is_fb") String is_fb,
                          @Field("first_name") String first_name,
                          @Field("dob") String dob,
                          @Field("gender") String gender,
                          @Field("udid") String udid,
                          @Field("device") String device,
                          @Field("fb_id") String fb_id,
                          @Field("image") String image,
                          @Field("email") String email,
                          @Field("language") String language,
                          @Field("country") String country,
                          @Field("regId") String regId);

    /**
     * Returns a list of UserProfileModel even though a single user is requested; myid identifies
     * the viewer.
     */
    @GET("getUserProfile?")
    Call<List<UserProfileModel>> communityUserProfile(@Query("usrid") String usrid,
                                                      @Query("myid") String myId);

    /**
     * Each RequestBody becomes a named multipart part carrying that body's own media type, so the
     * caller builds them with the media type the server expects.
     */
    @Multipart
    @POST("updateUserProfile?")
    Call<UpdateUserProfileModel> updateUserProfile(@Part("usr_id") RequestBody usr_id,
                                                   @Part("displayname") RequestBody displayname,
                                                   @Part("language") RequestBody language,
                                                   @Part("region") RequestBody region);

    /**
     * Same four parts as updateUserProfile plus a file part. A MultipartBody.Part carries its own
     * name and filename, so the annotation gives none. Passing null for image skips that part.
     */
    @Multipart
    @POST("updateUserProfile?")
    Call<UpdateUserProfileModel> updateUserProfileImage(@Part("usr_id") RequestBody usr_id,
                                                        @Part("displayname") RequestBody displayname,
                                                        @Part("language") RequestBody language,
                                                        @Part("region") RequestBody region,
                                                        @Part MultipartBody.Part image);

    /**
     * Deletion is a GET whose postid and usrid go in the query string.
     */
    @GET("deletePost?")
    Call<DeletePost> deletePost(@Query("postid") String postid,
                                @Query("usrid") String usrid);


    /**
     * Posts the current and new passwords with the user_id to the nl script.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/changePwd.php")
    Call<UserChangePassword> getChangePwd(@Field("user_id") String user_id,
                                          @Field("curpass") String curpass,
                                          @Field("newpass") String newpass);

    /**
     * Same three fields as getChangePwd, sent to the bibli script.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/bibli/changePwd.php")
    Call<UserChangePassword> bibliChangePassword(@Field("user_id") String user_id,
                                                 @Field("curpass") String curpass,
                                                 @Field("newpass") String newpass);

    /**
     * The argument grpid is sent as grp_id.
     */
    @FormUrlEncoded
    @POST("updateCountry?")
    Call<UpdateCountry> updateCountry(@Field("usr_id") String usr_id,
                                          @Field("grp_id") String grpid,
                                          @Field("sid") String sid);

    /**
     * The map is serialized as the body by the registered converter, and the token goes into the
     * Authorization header.
     */
    @POST("sendotp")
    Call<AuthResponse> sendMobEmailOTP(@Header("Authorization") String token,
                                       @Body HashMap<String, String> mobileNo);

    /**
     * Same shape as sendMobEmailOTP. The map carries whatever verification keys the caller adds.
     */
    @POST("verifyotp")
    Call<AuthResponse> verifyMobEmailOTP(@Header("Authorization") String token,
                                        @Body HashMap<String, String> verifyOTP);

    /**
     * checkSrz and checkSrzDev share the path checksrz and the same signature. Any difference
     * between them comes only from the base URL of the Retrofit instance each is called through.
     */
    @POST("checksrz")
    Call<AuthResponse> checkSrz(@Body HashMap<String, String> srzCreds);

    /**
     * Identical in path, body and reply to checkSrz.
     */
    @POST("checksrz")
    Call<AuthResponse> checkSrzDev(@Body HashMap<String, String> srzCreds);

    /**
     * Authorization header plus a map body, answered with SRZValidateUserResponse.
     */
    @POST("validateUser")
    Call<SRZValidateUserResponse> validateUser(@Header("Authorization") String token,
                                               @Body HashMap<String, String> srzCreds);
    /**
     * Overloaded by parameter type. A HashMap argument selects this route and its BannersResponse
     * reply; five Strings select getBanners_android.php and a list of Banners.
     */
    @GET("getBanners")
    Call<BannersResponse> getBanners(@QueryMap HashMap<String, String> filters);

    /**
     * The five-String overload of getBanners.
     */
    @GET("getBanners_android.php")
    Call<List<Banners>> getBanners(@Query("cc") String cc,
                                   @Query("sid") String sid,
                                   @Query("item_id") String item_id,
                                   @Query("dev") String dev,
                                   @Query("referrer") String referrer);

    /**
     * Same five keys as the Android banners call plus cache.
     */
    @GET("getNewspaperBanners_android.php")
    Call<List<Banners>> getBannersNewsPaper(@Query("cc") String cc,
                                            @Query("sid") String sid,
                                            @Query("item_id") String item_id,
                                            @Query("dev") String dev,
                                            @Query("referrer") String referrer,
                                            @Query("cache") String cache);

    /**
     * Takes one item_id and returns a list of Banners.
     */
    @GET("getBanners_vodafone.php")
    Call<List<Banners>> getVodafoneBanners(@Query("item_id") String item_id);

    /**
     * Same path as getUserGroups but reads a list of PostModels.
     */
    @GET("follow/getUserGroups.php?")
    Call<List<PostModels>> getFollowingArticle(@Query("usr_id") String usrid);

    /**
     * insertFollowing and both deleteFollowing overloads all GET webservices/following_keys.php.
     * The requests differ only in the keys sent and the type value.
     */
    @GET("webservices/following_keys.php")
    Call<DynamoDbUpdation> insertFollowing(@Query("uid") String uid,
                                           @Query("keyword") String keyword,
                                           @Query("language") String language,
                                           @Query("type") String type);

    /**
     * Three-argument deleteFollowing overload. Java picks it by argument count; it sends uid,
     * keyword and type with no language.
     */
    @GET("webservices/following_keys.php")
    Call<DynamoDbUpdation> deleteFollowing(@Query("uid") String uid,
                                           @Query("keyword") String keyword,
                                           @Query("type") String type);

    /**
     * Six-argument deleteFollowing overload. Here language comes first and keyword fifth, so
     * argument order differs from the three-argument form.
     */
    @GET("webservices/following_keys.php")
    Call<DynamoDbUpdation> deleteFollowing(@Query("language") String language,
                                           @Query("uid") String uid,
                                           @Query("type") String type,
                                           @Query("token") String token,
                                           @Query("keyword") String keyword,
                                           @Query("device") String device);

    /**
     * Sends the article id as art_id and the user as uid.
     */
    @GET("services/mobile/v4/nl/articles/delete_fav_art.php")
    Call<SavedArticles> deleteSavedArticles(@Query("art_id") String article_id,
                                            @Query("uid") String user_id);

    /**
     * Sends both uid and user_id from separate arguments (user_id and userId), so callers must
     * fill each one.
     */
    @GET("services/mobile/v4/nl/articles/insert_fav_art.php")
    Call<SavedArticles> insertSavedArticles(@Query("art_id") String article_id,
                                            @Query("con") String country,
                                            @Query("device_name") String device_name,
                                            @Query("udid") String udid,
                                            @Query("issue_id") String issue_id,
                                            @Query("uid") String user_id,
                                            @Query("user_id") String userId,
                                            @Query("mag_id") String mag_id);

    /**
     * data is one String field, so any list of friends must be serialized into it by the caller.
     */
    @FormUrlEncoded
    @POST("fbFrndAdd?")
    Call<UserFollow> addFbFrnd(@Field("user_id") String user_id,
                               @Field("data") String data);

    /**
     * Sends the token twice: once in the Authorization header and once as a token query value. The
     * argument sid is sent as item_id and lan as user_id.
     */
    @GET("services/mobile/v4/bibli/isPurchased_library_new.php")
    Call<IsIssuePurchased> getIsBibliUserPurchased(@Header("Authorization") String authorization,
                                                   @Query("item_id") String sid,
                                                   @Query("user_id") String lan,
                                                   @Query("mid") String mid,
                                                   @Query("issue_id") String issid,
                                                   @Query("lib_id") String lid,
                                                   @Query("is_publisher") String is_publisher,
                                                   @Query("udid") String udid,
                                                   @Query("device_name") String device_name,
                                                   @Query("os") String os,
                                                   @Query("downloadtype") String type,
                                                   @Query("token") String token);

    /**
     * Thirteen query parameters. As in the other isPurchased calls, argument names differ from
     * keys, for example sid goes as item_id, lan as user_id and issid as issue_id.
     */
    @GET("services/mobile/v4/nl/isPurchased.php")
    Call<IsIssuePurchased> getIsUserPurchased(@Query("item_id") String sid,
                                              @Query("user_id") String lan,
                                              @Query("mid") String mid,
                                              @Query("issue_id") String issid,
                                              @Query("lib_id") String lid,
                                              @Query("is_publisher") String is_publisher,
                                              @Query("udid") String udid,
                                              @Query("device_name") String device_name,
                                              @Query("os") String os,
                                              @Query("downloadtype") String type,
                                              @Query("token") String token,
                                              @Query("v") String releaseVersion,
                                              @Query("rv") String releaseBuild);

    /**
     * Same thirteen parameters and order as getIsUserPurchased, sent to isPurchased_dev.php.
     */
    @GET("services/mobile/v4/nl/isPurchased_dev.php")
    Call<IsIssuePurchased> getIsUserPurchasedDev(@Query("item_id") String sid,
                                              @Query("user_id") String lan,
                                              @Query("mid") String mid,
                                              @Query("issue_id") String issid,
                                              @Query("lib_id") String lid,
                                              @Query("is_publisher") String is_publisher,
                                              @Query("udid") String udid,
                                              @Query("device_name") String device_name,
                                              @Query("os") String os,
                                              @Query("downloadtype") String type,
                                              @Query("token") String token,
                                              @Query("v") String releaseVersion,
                                              @Query("rv") String releaseBuild);

    /**
     * Same thirteen keys as getIsUserPurchasedDev, but sent as a form body rather than a query
     * string, so they do not appear in the URL.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchased_dev15nov18.php")
    Call<IsIssuePurchased> getIsUserPurchasedDevPost(@Field("item_id") String item_id,
                                                     @Field("user_id") String user_id,
                                                     @Field("mid") String mid,
                                                     @Field("issue_id") String issue_id,
                                                     @Field("lib_id") String lib_id,
                                                     @Field("is_publisher") String is_publisher,
                                                     @Field("udid") String udid,
                                                     @Field("device_name") String device_name,
                                                     @Field("os") String os,
                                                     @Field("downloadtype") String downloadtype,
                                                     @Field("token") String token,
                                                     @Field("v") String v,
                                                     @Field("rv") String rv);


    /**
     * Sends releaseBuild under build, not rv, and adds the Authorization header from token2.
     */
    @GET("services/mobile/v4/nl/isPurchased_library.php")
    Call<IsIssuePurchased> getIsUserPurchasedLibrary(@Query("item_id") String sid,
                                                     @Query("user_id") String lan,
                                                     @Query("mid") String mid,
                                                     @Query("issue_id") String issid,
                                                     @Query("lib_id") String lid,
                                                     @Query("is_publisher") String is_publisher,
                                                     @Query("udid") String udid,
                                                     @Query("device_name") String device_name,
                                                     @Query("os") String os,
                                                     @Query("downloadtype") String type,
                                                     @Query("token") String token,
                                                     @Query("v") String releaseVersion,
                                                     @Query("build") String releaseBuild,
                                                     @Header("Authorization") String token2);

    /**
     * Form-body counterpart of getIsUserPurchasedLibrary. The argument cookie fills the
     * Authorization header.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/isPurchasedVerify.php")
    Call<IsIssuePurchased> getIsUserPurchasedLibraryPost(@Field("item_id") String item_id,
                                                         @Field("user_id") String user_id,
                                                         @Field("mid") String mid,
                                                         @Field("issue_id") String issue_id,
                                                         @Field("lib_id") String lib_id,
                                                         @Field("is_publisher") String is_publisher,
                                                         @Field("udid") String udid,
                                                         @Field("device_name") String device_name,
                                                         @Field("os") String os,
                                                         @Field("downloadtype") String downloadtype,
                                                         @Field("token") String token,
                                                         @Field("v") String v,
                                                         @Field("build") String build,
                                                         @Header("Authorization") String cookie);

    /**
     * The refresh token travels as the ref query parameter, so it is part of the request URL.
     */
    @GET("services/mobile/v4/nl/getRefreshToken.php")
    Call<AccentureModel> accentureUserValidityCheck(@Query("ref") String refreshToken,
                                                    @Query("uid") String uid,
                                                    @Query("os") String os,
                                                    @Query("dev_type") String dev_type,
                                                    @Query("device") String device,
                                                    @Query("referrer") String referrer);

    /**
     * Takes one country code and maps the reply to AppConfigModel.
     */
    @GET("services/mobile/v4/cl/getAppConfig.php")
    Call<AppConfigModel> getAppConfig(@Query("cc") String cc);

    /**
     * Returns the raw ResponseBody without conversion. The caller must read and close it, or the
     * connection is not released.
     */
    @GET("getAppConfigAnd.php")
    Call<ResponseBody> getAppConfigAndroid();

    /**
     * Takes no arguments and returns a list of GoldPrice.
     */
    @GET("services/mobile/v4/cl/getAndGoldSubscriptionPrice.php")
    Call<List<GoldPrice>> getGoldPrices();

    /**
     * Map-based; null values in the map throw while the request is built.
     */
    @GET("getGoldSubsPrices.php")
    Call<SubscriptionPricesAndIdentifiers> getGoldPriceForSubscription(@QueryMap HashMap<String, String> filters);

    /**
     * Sends mid and v.
     */
    @GET("services/mobile/v4/cl/getSubscriptionPrice_live.php")
    Call<SubscriptionPrice> getSubscriptionPrice(@Query("mid") String mid,
                                                 @Query("v") String v);

    /**
     * Takes no arguments and returns a list of Stores.
     */
    @GET("getStores")
    Call<List<Stores>> getStores();

    /**
     * Takes no arguments and returns a list of StoreID.
     */
    @GET("services/mobile/v4/nl/getCc.php")
    Call<List<StoreID>> getStoreId();

    /**
     * Sends uid and coupon_code as query parameters.
     */
    @GET("services/mobile/v4/nl/availpromo.php")
    Call<RedeemCoupons> getcoupon(@Query("uid") String uid,
                                  @Query("coupon_code") String coupon_code);

    /**
     * The leading slash resolves from the host root. Fourteen fields are sent; purchaseToken goes
     * as payment_reciept and udid as device_id.
     */
    @FormUrlEncoded
    @POST("/services/mobile/v4/nl/insert_android_ggle_iap_gold_new.php")
    Call<Flag> insertGoldPurchase(@Field("user_id") String uid,
                                  @Field("identifier") String identifier,
                                  @Field("payment_reciept") String purchaseToken,
                                  @Field("device_id") String udid,
                                  @Field("gold_type") String gold_type,
                                  @Field("price") String price,
                                  @Field("country") String country,
                                  @Field("mode") String mode,
                                  @Field("source") String source,
                                  @Field("imei") String imei,
                                  @Field("dev_type") String dev_type,
                                  @Field("dev_model") String dev_model,
                                  @Field("and_local_price") String and_local_price,
                                  @Field("and_local_cur") String and_local_cur);

    /**
     * Same fourteen fields and order as insertGoldPurchase, sent to the _test script.
     */
    @FormUrlEncoded
    @POST("/services/mobile/v4/nl/insert_android_ggle_iap_gold_new_test.php")
    Call<Flag> insertGoldPurchaseTest(@Field("user_id") String uid,
                                  @Field("identifier") String identifier,
                                  @Field("payment_reciept") String purchaseToken,
                                  @Field("device_id") String udid,
                                  @Field("gold_type") String gold_type,
                                  @Field("price") String price,
                                  @Field("country") String country,
                                  @Field("mode") String mode,
                                  @Field("source") String source,
                                  @Field("imei") String imei,
                                  @Field("dev_type") String dev_type,
                                  @Field("dev_model") String dev_model,
                                  @Field("and_local_price") String and_local_price,
                                  @Field("and_local_cur") String and_local_cur);

    /**
     * Same fourteen fields again, sent to the _testing script.
     */
    @FormUrlEncoded
    @POST("/services/mobile/v4/nl/insert_android_ggle_iap_gold_new_testing.php")
    Call<Flag> insertGoldPurchaseTesting(@Field("user_id") String uid,
                                      @Field("identifier") String identifier,
                                      @Field("payment_reciept") String purchaseToken,
                                      @Field("device_id") String udid,
                                      @Field("gold_type") String gold_type,
                                      @Field("price") String price,
                                      @Field("country") String country,
                                      @Field("mode") String mode,
                                      @Field("source") String source,
                                      @Field("imei") String imei,
                                      @Field("dev_type") String dev_type,
                                      @Field("dev_model") String dev_model,
                                      @Field("and_local_price") String and_local_price,
                                      @Field("and_local_cur") String and_local_cur);

    /**
     * GET with eleven query parameters, so the payment_reciept value ends up in the URL.
     */
    @GET("services/mobile/v4/nl/insertAndroid.php")
    Call<Flag> insertPurchaseNew(@Query("user_id") String user_id,
                                 @Query("mag_iss_id") String mag_iss_id,
                                 @Query("duration") String duration,
                                 @Query("usd_price") String usd_price,
                                 @Query("reference") String reference,
                                 @Query("mode") String mode,
                                 @Query("payment_type") String payment_type,
                                 @Query("payment_reciept") String payment_reciept,
                                 @Query("cc_code") String cc_code,
                                 @Query("local_cur") String local_cur,
                                 @Query("local_price") String local_price);

    /**
     * Form POST carrying the eleven keys of insertPurchaseNew plus source, dev_type, dev_model,
     * and_local_price and and_local_cur, sixteen in all.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/insertAndroid_vfive_live.php")
    Call<Flag> insertPurchaseNew_new(@Field("user_id") String user_id,
                                     @Field("mag_iss_id") String mag_iss_id,
                                     @Field("duration") String duration,
                                     @Field("usd_price") String usd_price,
                                     @Field("reference") String reference,
                                     @Field("mode") String mode,
                                     @Field("payment_type") String payment_type,
                                     @Field("payment_reciept") String payment_reciept,
                                     @Field("cc_code") String cc_code,
                                     @Field("local_cur") String local_cur,
                                     @Field("local_price") String local_price,
                                     @Field("source") String source,
                                     @Field("dev_type") String dev_type,
                                     @Field("dev_model") String dev_model,
                                     @Field("and_local_price") String and_local_price,
                                     @Field("and_local_cur") String and_local_cur);

    /**
     * Posts ten fields for a single issue, identified by iss_id.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/InsertPurAndroid_live.php")
    Call<Flag> insertSingleIssuePurchaseGoogle(@Field("iss_id") String iss_id,
                                               @Field("user_id") String user_id,
                                               @Field("reference") String reference,
                                               @Field("mode") String mode,
                                               @Field("payment_reciept") String payment_reciept,
                                               @Field("source") String source,
                                               @Field("dev_type") String dev_type,
                                               @Field("dev_model") String dev_model,
                                               @Field("and_local_price") String and_local_price,
                                               @Field("and_local_cur") String and_local_cur);

    /**
     * Sends the reference, mode, payment_reciept and device fields of a single-issue purchase as
     * query parameters.
     */
    @GET("services/mobile/v4/nl/single_issue_failuer_log.php")
    Call<Flag> syncSingleIssueFailure(@Query("reference") String reference,
                                      @Query("mode") String mode,
                                      @Query("payment_reciept") String payment_reciept,
                                      @Query("source") String source,
                                      @Query("dev_type") String dev_type,
                                      @Query("dev_model") String dev_model);

    /**
     * Sends the same two keys as getArticleSuggest to getPopularNews.php.
     */
    @GET("services/mobile/v4/nl/articles/getPopularNews.php")
    Call<TrendingKeysModel> getsuggest(@Query("sid") String sid,
                                       @Query("keyword") String keyword);

    /**
     * GET on article with five query parameters. getAllArticles posts a SearchModel body to the
     * same article path.
     */
    @GET("article")
    Call<GetDetailedArticles> getRelatedArticles(@Query("storeID") String storeID,
                                                 @Query("query") String query,
                                                 @Query("lang") String lang,
                                                 @Query("keywords") String keywords,
                                                 @Query("art_id") String art_id);

    /**
     * Pages with p; the argument page is sent as p.
     */
    @GET("services/mobile/v4/nl/getMagazines.php")
    Call<SearchMagazinesModel> getMagazines(@Query("sid") String sid,
                                            @Query("lan") String lan,
                                            @Query("key") String key,
                                            @Query("p") String page);

    /**
     * Sends sd and ed together with uid and mag_id, and maps the reply to GoldLiteResult.
     */
    @GET("services/mobile/v4/nl/isMagLite.php")
    Call<GoldLiteResult> isMagLite(@Query("sd") String sd,
                                   @Query("ed") String ed,
                                   @Query("uid") String uid,
                                   @Query("mag_id") String mag_id);

    /**
     * Posts only udid, country_code and dev.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/guestAuth.php")
    Call<UserNew> guestAuth(@Field("udid") String udid,
                            @Field("country_code") String country_code,
                            @Field("dev") String dev);

    /**
     * Sends the single uuid field.
     */
    @FormUrlEncoded
    @POST("services/mobile/v4/nl/unlinkUsr.php")
    Call<Status> unlinkusr(@Field("uuid") String uuid);

    /**
     * Under services/mobile/v4/cl and answered with LibraryIds. getWifiMagazine uses a bare
     * getLibMag.php and WifiLibraryMagazines.
     */
    @GET("services/mobile/v4/cl/getLibMag.php")
    Call<LibraryIds> getLibMag(@Query("lib_id") String libId);

    /**
     * Overloaded with the next method. Four Strings select this version, which sends no wifi.
     */
    @GET("services/mobile/v4/nl/getUserLib.php")
    Call<List<LibUser>> getUserLib(@Query("user_id") String userId,
                                   @Query("dev") String devicetype,
                                   @Query("cc") String cc,
                                   @Query("sid") String sid);

    /**
     * The five-argument overload; wifi is the second argument.
     */
    @GET("services/mobile/v4/nl/getUserLib.php")
    Call<List<LibUser>> getUserLib(@Query("user_id") String userId,
                                   @Query("wifi") String wifi,
                                   @Query("dev") String devicetype,
                                   @Query("cc") String cc,
                                   @Query("sid") String sid);

    /**
     * Each argument is sent under its annotation key, not its Java name, in this order: user id,
     * wifi, dev, lang, cc, sid, udid. For example, the parameter named lan fills dev and auth
     * fills udid. token2 goes into the Authorization header.
     */
    @GET("services/mobile/v4/nl/getUserLib_aug.php")
    Call<List<LibUser>> getUserLibrary(@Query("user_id") String userId,
                                       @Query("wifi") String wifi,
                                       @Query("dev") String lan,
                                       @Query("lang") String cc,
                                       @Query("cc") String sid,
                                       @Query("sid") String udid,
                                       @Query("udid") String auth,
                                       @Header("Authorization") String token2);

    /**
     * Same seven keys and order as getUserLibrary, sent as a form POST to getUserLibDet.php.
     */
    @FormUrlEncoded
    @POST("getUserLibDet.php")
    Call<List<LibUser>> getUserLibraryDetails(@Field("user_id") String userId,
                                       @Field("wifi") String wifi,
                                       @Field("dev") String lan,
                                       @Field("lang") String cc,
                                       @Field("cc") String sid,
                                       @Field("sid") String udid,
                                       @Field("udid") String auth,
                                       @Header("Authorization") String token2);

    /**
     * Sends six query parameters to bibli/getUserLib.php.
     */
    @GET("bibli/getUserLib.php")
    Call<List<LibUser>> getBibliUserLib(@Query("user_id") String userId,
                                   @Query("wifi") String wifi,
                                   @Query("dev") String devicetype,
                                   @Query("lang") String lan,
                                   @Query("cc") String cc,
                                   @Query("sid") String sid);

    /**
     * Same six parameters as getBibliUserLib, sent to the _test script.
     */
    @GET("bibli/getUserLib_test.php")
    Call<List<LibUser>> getBibliUserLibDev(@Query("user_id") String userId,
                                        @Query("wifi") String wifi,
                                        @Query("dev") String devicetype,
                                        @Query("lang") String lan,
                                        @Query("cc") String cc,
                                        @Query("sid") String sid);

    /**
     * Takes one lib_id and maps the reply to WifiLibraryMagazines.
     */
    @GET("getLibMag.php")
    Call<WifiLibraryMagazines> getWifiMagazine(@Query("lib_id") String libId);

    /**
     * Overloaded with the next method. Two Strings select getGeofenceMagazines.php and
     * GeoFenceMagazines; a HashMap selects magazine-geofence and MagDataResponse.
     */
    @GET("getGeofenceMagazines.php")
    Call<GeoFenceMagazines> getGeoFenceMagazines(@Query("cc") String cc,
                                                 @Query("lib_id") String library_id);

    /**
     * The map-based overload of getGeoFenceMagazines.
     */
    @GET("magazine-geofence")
    Call<MagDataResponse> getGeoFenceMagazines(@QueryMap HashMap<String, String> filters);

    /**
     * Sends four query parameters.
     */
    @GET("getMagazineCategories.php")
    Call<CategoryMagazines> getMagazineForCategories(@Query("cc") String cc,
                                                     @Query("sid") String sid,
                                                     @Query("cid") String cid,
                                                     @Query("dev") String dev);

    /**
     * Takes no arguments and returns a list of GetLanguages.
     */
    @GET("getLanguages")
    Call<List<GetLanguages>> getLanguage();

    /**
     * Map-based; null values in the map throw while the request is built.
     */
    @GET("clip")
    Call<TrendingClipsResponse> getTrendingClips(@QueryMap HashMap<String, String> filters);

    /**
     * Sends sid, dev_lang and news_lang.
     */
    @GET("services/mobile/v4/cl/getTrendingMagArtNews.php")
    Call<List<TrendingSearchModel>> getTrendingSearchModel(@Query("sid") String sid,
                                                           @Query("dev_lang") String dev_lang,
                                                           @Query("news_lang") String news_lang);

    /**
     * Same path as getTrendingSearchModel but without news_lang. The argument named news_lang is
     * sent as dev_lang.
     */
    @GET("services/mobile/v4/cl/getTrendingMagArtNews.php")
    Call<List<TrendingSearchModel>> getTrendingSearchNoNewsModel(@Query("sid") String sid,
                                                           @Query("dev_lang") String news_lang);

    /**
     * Posts the SearchModel as the body and returns an untyped Object.
     */
    @POST("article")
    Call<Object> getAllArticles(@Body SearchModel searchModel);

    /**
     * Same body type as getAllArticles, posted to the magazine route.
     */
    @POST("magazine")
    Call<Object> getAllMagazines(@Body SearchModel searchModel);

    /**
     * Same path and map as getBibliLibraryMagazines but typed Object, so the caller gets the
     * converter's untyped result instead of MagDataResponse.
     */
    @GET("bibli/magazine-filter")
    Call<Object> getSearchBibliLibraryMagazines(@QueryMap HashMap<String, String> filters);

    /**
     * MagLog is both the request body and the response type.
     */
    @POST("logs")
    Call<MagLog> postMagLog(@Body MagLog magLogdata);

    /**
     * The argument named cat_id is sent as url.
     */
    @GET("webservices/getRelatedMags.php")
    Call<List<RelatedMagazine>> getRelatedMagazines(@Query("dev") String dev,
                                                    @Query("url") String cat_id);

    /**
     * Each RequestBody becomes a named part and image is a self-named file part. The Authorization
     * header is added alongside them.
     */
    @POST("addtbl_clips")
    @Multipart
    Call<AddClipMark> addClipMark(@Header("Authorization") String token,
                                  @Part("uid") RequestBody uid,
                                  @Part("mid") RequestBody mid,
                                  @Part("iid") RequestBody iid,
                                  @Part("page") RequestBody page,
                                  @Part("os") RequestBody os,
                                  @Part("notes") RequestBody notes,
                                  @Part("udid") RequestBody udid,
                                  @Part MultipartBody.Part image);

    /**
     * Sends user_id, payment_reciept, device_id and country as query parameters.
     */
    @GET("services/mobile/v4/nl/get_autorenewals.php")
    Call<Flag> checkPurchases(@Query("user_id") String user_id,
                              @Query("payment_reciept") String payment_reciept,
                              @Query("device_id") String device_id,
                              @Query("country") String country);

    /**
     * The message travels in the msg query parameter, so Retrofit percent-encodes it.
     */
    @GET("tracking_error.php")
    Call<String> getUserReport(@Query("msg")String msg);

    /**
     * Posts the regId, udid and usr_id fields.
     */
    @FormUrlEncoded
    @POST("changeDevice?")
    Call<ChangeDevice> changeDevice(@Field("regId") String regid,
                                    @Field("udid") String udid,
                                    @Field("usr_id") String usrId);

    /**
     * Same script as searchByKey but with con and cat in place of sid. Pages with p.
     */
    @GET("webservices/searchByKey.php")
    Call<NewsLiveModel> getCategoryArticlesbyPage(@Query("key") String key, @Query("con") String con,
                                                  @Query("lan") String lan, @Query("cat") String cat,
                                                  @Query("p") String pagno);

    /**
     * The leading slash resolves from the host root. The token goes into the Authorization header.
     */
    @POST("/api/register")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<CheckSyncResponse> register(@Header("Authorization") String token);

    //SYNC API
    @Headers("Content-Type: application/json")
    @POST("biblimagssync")
    Call<JsonObject> checkSyncTest(@Header("Authorization") String token, @Body BibliSync bibliSync);

    /**
     * Overloaded by body type. A JsonObject selects this version, which sets no explicit
     * Content-Type, so the converter's media type is used.
     */
    @POST("biblimagssync")
    Call<CheckSyncResponse> checkSync(@Header("Authorization") String token, @Body JsonObject object);

    /**
     * A BibliSync body selects this overload. The explicit Content-Type header replaces the media
     * type the converter would set.
     */
    @Headers("Content-Type: application/json")
    @POST("biblimagssync")
    Call<CheckSyncResponse> checkSync(@Header("Authorization") String token, @Body BibliSync bibliSync);

    /**
     * A GetSync body selects this overload, which goes to librarysync rather than biblimagssync.
     */
    @POST("librarysync")
    Call<CheckSyncResponse> checkSync(@Header("Authorization") String token, @Body GetSync getSync);

}
