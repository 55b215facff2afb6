/*
 * Builds one Retrofit implementation of TfsApi on an OkHttp client set up through
 * HttpClientBuilder with fixed headers and an auth provider, and hands it out through static
 * getters. The first getApi call builds it from the given context and later calls reuse it,
 * ignoring their context; init always builds a fresh one and replaces the old instance.
 */
package app.tfs.api;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

import app.tfs.MyApp;

import com.google.gson.Gson;
import com.zenrirex.web.HttpClientBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static ApiClient instance;
    private final TfsApi api;
    private final OkHttpClient httpClient;

    private ApiClient(Context context) {
        Gson gson = GsonProvider.getGson();

        HttpClientBuilder clientBuilder = new HttpClientBuilder( "AppWebService");
        clientBuilder.setCacheEnabled(false);
        clientBuilder.setLogLevel(HttpLoggingInterceptor.Level.NONE);

        clientBuilder.setHeader("Accept", "application/json");
        clientBuilder.setHeader("os", "Android");
        clientBuilder.setIntHeader("os-version", Build.VERSION.SDK_INT);
        clientBuilder.setIntHeader("app-version", 161);
        clientBuilder.setHeader("X-PLATFORM-KEY", "YOUR_PLATFORM_KEY");

        // The token object is looked up once here, but the method reference calls its get each
        // time the provider runs, so a token set later is still picked up.
        clientBuilder.addAuthProvider(MyApp.getInstance(context).getAppState().token::get);

        this.httpClient = clientBuilder.build(context);

        // TfsApi paths resolve against this base URL; the RxJava3 adapter lets methods return
        // Single and Completable.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(config.AppFlags.apiBaseUrl())
                .client(this.httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        api = retrofit.create(TfsApi.class);
    }

    public static TfsApi getApi(Context context) {
        if (instance == null) {
            init(context);
        }

        return instance.api;
    }

    public static TfsApi getApiForFragment(Fragment fragment) {
        return getApi(fragment.getContext());
    }

    public static void init(Context context) {
        instance = new ApiClient(context);
    }
}
