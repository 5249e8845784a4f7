package app.di;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.account.AuthSessionManager;
import app.api.ErrorHandlingCallAdapterFactory;
import app.auth.AccessToken;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import tended.tended.R;

/** The backend client: Retrofit over OkHttp with Gson, the Rx call adapter and the bearer token. */
class ApplicationModule {

  RxJava2CallAdapterFactory provideRxCallAdapterFactory() {
    return RxJava2CallAdapterFactory.create();
  }

  ErrorHandlingCallAdapterFactory provideCallAdapterFactory(
      RxJava2CallAdapterFactory rxFactory, AuthSessionManager authSessionManager, Context context) {
    return new ErrorHandlingCallAdapterFactory(rxFactory, authSessionManager);
  }

  Gson provideGson() {
    return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
  }

  OkHttpClient provideOkHttpClient(AuthSessionManager authSessionManager) {
    return new OkHttpClient.Builder()
        .addInterceptor(chain -> {
          AccessToken token = authSessionManager.getAccessToken();
          if (token == null) {
            return chain.proceed(chain.request());
          }
          return chain.proceed(chain.request().newBuilder()
              .header("Authorization", token.getAuthorizationHeader()).build());
        })
        .build();
  }

  Retrofit provideRetrofit(Context context, OkHttpClient client, Gson gson,
      ErrorHandlingCallAdapterFactory callAdapterFactory) {
    // The backend's address is a setting: the system property wins over the string resource.
    return new Retrofit.Builder()
        .baseUrl(System.getProperty("tended.api.url", context.getString(R.string.api_base_url)))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(callAdapterFactory)
        .build();
  }
}
