/*
 * Builds Retrofit proxies of ApiServices, one factory method per backend base URL, each with a
 * Gson converter and callbacks posted to the Android main looper. Every base URL passes through
 * url(), which swaps scheme, host and port for serverOverride when that field is set, so the
 * override must be set before a factory method is called to take effect. Most methods attach a new
 * client from createDefaultClient, and the cached variants use createCachedClient, whose clients
 * all share one Cache created under a class lock. Methods that set no client leave Retrofit to
 * build its own, and each call returns a new Retrofit instance.
 */
package com.evrorex.biblimags.api;

import com.facebook.FacebookSdk;
import com.evrorex.biblimags.utils.SessionUtils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All members are static; the only mutable state is serverOverride and the lazily created
 * sharedCache.
 */
public class ApiServiceFactory {

    /**
     * When set (e.g. -Dbiblimags.server=http://127.0.0.1:8089), every server this app calls is
     * replaced by this one: scheme, host and port change, path and query stay.
     */
    public static String serverOverride = System.getProperty("biblimags.server");

    /** Callbacks run on the main thread, as Retrofit does on a device; off a device it would use OkHttp's thread. */
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    /**
     * Returns original with its scheme, host and port replaced by serverOverride, or original
     * unchanged when no override is set.
     */
    public static String url(String original) {
        // A null or empty override returns original exactly as passed, including any surrounding
        // spaces.
        if (serverOverride == null || serverOverride.isEmpty()) {
            return original;
        }
        // Trimming first lets a base URL written with a leading space, such as the one in
        // createBibliMetaService, have its scheme found at the start.
        String trimmed = original.trim();
        int hostStart = trimmed.indexOf("://") + 3;
        // Defaults to the string's end, so a URL with no path, query or fragment keeps nothing
        // after its host.
        int pathStart = trimmed.length();
        for (int i = hostStart; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // The first '/', '?' or '#' after the host ends the authority; in the example the '/'
            // at index 30 sets pathStart to 30, so ":8081" is dropped along with the host.
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        String server = serverOverride.endsWith("/") ? serverOverride.substring(0, serverOverride.length() - 1) : serverOverride;
        return server + trimmed.substring(pathStart);
    }

    /**
     * The factory methods below repeat this builder chain and differ only in base URL and in which
     * client, if any, they attach.
     */
    public static ApiServices createBiblimagsV8Service() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(createDefaultClient())
                .baseUrl(url("https://library.example/services/v8/"))
                .build().create(ApiServices.class);
    }

    public static ApiServices createBiblimagsDevService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(createDefaultClient())
                .baseUrl(url("https://library.example/services/v8-dev/")).build().create(ApiServices.class);
    }

    public static ApiServices createServicesService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(createDefaultClient())
                .baseUrl(url("https://services.example/")).build().create(ApiServices.class);
    }

    /**
     * Sets no client, so Retrofit supplies its own OkHttpClient with no logging interceptor and
     * OkHttp's default timeouts instead of 150 seconds; otherwise it targets the same base as
     * createServicesService.
     */
    public static ApiServices createServicesPlainService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://services.example/"))
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createCommunityService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://community.example:8081/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Also built without a client, so search calls use OkHttp's default timeouts and are never
     * body-logged.
     */
    public static ApiServices createSearchApiService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://search-gateway.example/searchap/prod/search/")).build().create(ApiServices.class);
    }

    /**
     * The base URL literal starts with a space, which url() strips only when an override is set.
     */
    public static ApiServices createBibliMetaService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(ApiServiceFactory.createDefaultClient())
                .baseUrl(url(" https://serverless.example/biblimeta/prod/")).build().create(ApiServices.class);
    }

    public static ApiServices createUserMetaService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(ApiServiceFactory.createDefaultClient())
                .baseUrl(url("https://serverless.example/usrmeta/prod/")).build().create(ApiServices.class);
    }

    public static ApiServices createMagArticlesService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://articles.example/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Same base URL as createMagSearchClientService but without a client, so the two differ in
     * timeouts and logging.
     */
    public static ApiServices createMagSearchService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://search-gateway.example/magsearch/prod/mag/")).build().create(ApiServices.class);
    }

    public static ApiServices createAdsService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(createDefaultClient())
                .baseUrl(url("https://ads.example/")).build().create(ApiServices.class);
    }

    /**
     * Same base URL and client setup as createCommunityService and createCommunityEndpointService.
     */
    public static ApiServices createCommunityApiService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://community.example:8081/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createGetAdsService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(createDefaultClient())
                .baseUrl(url("https://getads.example/")).build().create(ApiServices.class);
    }

    public static ApiServices createDevService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://dev.example/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * Same base as createDevService, but responses pass through the shared ten-minute cache, so
     * repeated GETs within that window may be answered without a network call.
     */
    public static ApiServices createDevCachedService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://dev.example/"))
                .client(createCachedClient())
                .build().create(ApiServices.class);
    }

    /**
     * Uses the v1 subpath, whereas createMagListsProdService and its variants use the
     * maglists/prod root.
     */
    public static ApiServices createMagListsService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(createDefaultClient())
                .baseUrl(url("https://serverless.example/maglists/prod/v1/")).build().create(ApiServices.class);
    }

    public static ApiServices createLegacyServicesV4Service() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://services.example/services/mobile/v4/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Same base URL and client setup as createMagServicesProdService.
     */
    public static ApiServices createMagServicesPrimaryService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(createDefaultClient())
                .baseUrl(url("https://serverless.example/magservices/prod/")).build().create(ApiServices.class);
    }

    public static ApiServices createDevMobileClService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://dev.example/services/mobile/v4/cl/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Unlike createMagArticlesService this base has no trailing slash; a bare host still parses to
     * the path "/", so relative endpoints resolve from the root.
     */
    public static ApiServices createMagArticlesRootService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://articles.example"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Built without a client, so it uses OkHttp's default timeouts and no logging.
     */
    public static ApiServices createNewsFeedsService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://newsfeeds.example/")).build().create(ApiServices.class);
    }

    public static ApiServices createMagSearchClientService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://search-gateway.example/magsearch/prod/mag/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    public static ApiServices createNlGfpService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(createDefaultClient())
                .baseUrl(url("https://services.example/services/mobile/v4/nl/gfp/")).build().create(ApiServices.class);
    }

    public static ApiServices createCommunityEndpointService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://community.example:8081/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createLambServicesService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://serverless.example/lambservices/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Cached counterpart of createDevMobileClService, sharing the same ten-minute response cache
     * as the other cached services.
     */
    public static ApiServices createDevMobileClCachedService() {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(createCachedClient())
                .baseUrl(url("https://dev.example/services/mobile/v4/cl/")).build().create(ApiServices.class);
    }

    public static ApiServices createCdnLiveService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://cdnlive.example/"))
                .client(createDefaultClient())
                .build().create(ApiServices.class);
    }

    /**
     * No client is set, so calls get OkHttp's default timeouts and are never body-logged.
     */
    public static ApiServices createLiveService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://live.example/"))
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createMagListsProdService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://serverless.example/maglists/prod/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Cached counterpart of createMagListsProdService; createMagListsCachedAltService builds the
     * same configuration.
     */
    public static ApiServices createMagListsCachedService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://serverless.example/maglists/prod/"))
                .client(createCachedClient())
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createMagServicesProdService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://serverless.example/magservices/prod/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Cached counterpart of createMagServicesProdService.
     */
    public static ApiServices createMagServicesCachedService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://serverless.example/magservices/prod/"))
                .client(createCachedClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Builds the same configuration as createMagListsProdService.
     */
    public static ApiServices createMagListsProdAltService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://serverless.example/maglists/prod/"))
                .client(createDefaultClient())
                .build()
                .create(ApiServices.class);
    }

    public static ApiServices createMagListsCachedAltService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .baseUrl(url("https://serverless.example/maglists/prod/"))
                .client(createCachedClient())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Shared OkHttpClient with optional body logging and 150 second timeouts.
     */
    private static OkHttpClient createDefaultClient() {
        // A new builder per call means no two services built here share a client or connection
        // pool.
        final OkHttpClient.Builder client = new OkHttpClient.Builder();
        // The flag is read when the client is built, so changing SessionUtils.loggingEnabled later
        // affects only services created afterwards.
        if (SessionUtils.loggingEnabled) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level logs headers and the full request and response bodies of every call
            // through this client.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            client.addInterceptor(logging);
        }
        // With retries off, a failed connection is reported to the caller instead of being
        // attempted again; the write timeout stays at OkHttp's default.
        client.retryOnConnectionFailure(false)
                .connectTimeout(150L, TimeUnit.SECONDS)
                .readTimeout(150L, TimeUnit.SECONDS);
        return client.build();
    }

    /**
     * Cached client builder — caches response with 10MB and sets cache-control interceptor.
     */
    private static OkHttpClient createCachedClient() {
        // The cache directory comes from FacebookSdk.getCacheDir(); responses stored there are capped at 10 * 1024 *
        // 1024 = 10,485,760 bytes before older entries are evicted.
        Cache cache;
        // The class lock ensures only one Cache object is created for the directory even when
        // cached services are built from several threads at once.
        synchronized (ApiServiceFactory.class) {
            if (sharedCache == null) {
                sharedCache = new Cache(FacebookSdk.getCacheDir(), 10 * 1024 * 1024);
            }
            // Copying to a local under the lock lets the builder below use the cache without
            // holding the lock.
            cache = sharedCache;
        }
        // Unlike createDefaultClient, clients built here never get a logging interceptor, whatever
        // SessionUtils.loggingEnabled says.
        final OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.retryOnConnectionFailure(false)
                .connectTimeout(150L, TimeUnit.SECONDS)
                .readTimeout(150L, TimeUnit.SECONDS);
        // As a network interceptor it rewrites responses fetched from the network before the cache
        // stores them, so the ten-minute lifetime applies whatever the server sent; responses
        // served from the cache skip it.
        client.networkInterceptors().add(cacheControlInterceptor);
        client.cache(cache);
        return client.build();
    }

    // One response cache shared by every cached client, since only one may use the directory.
    private static Cache sharedCache;

    // Marks every response as publicly cacheable for ten minutes.
    private static final Interceptor cacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The request is forwarded unchanged; only the response headers are replaced.
            Response response = chain.proceed(request);
            // 60 * 10 = 600 seconds, so the header becomes "public, max-age=600".
            final int maxAge = 60 * 10;
            // header() replaces any Cache-Control the server sent rather than adding a second one.
            return response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .build();
        }
    };

}
