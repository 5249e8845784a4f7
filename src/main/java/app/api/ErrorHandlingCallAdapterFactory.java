package app.api;


import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.account.AuthSessionManager;
import app.auth.ApiResponse;
import app.auth.AuthResponse;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Wraps the RxJava adapter so that every call ends in an ApiResponse value: a transport failure
 * becomes NETWORK_ERROR, an error reply its own JSON envelope (SERVER_ERROR when it has none). A
 * 401 on a call that carried a token renews the tokens once and repeats the call.
 */
public class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    private final RxJava2CallAdapterFactory rxFactory;
    private final AuthSessionManager session;

    public ErrorHandlingCallAdapterFactory(RxJava2CallAdapterFactory rxFactory, AuthSessionManager session) {
        this.rxFactory = rxFactory;
        this.session = session;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Object> delegate = (CallAdapter<Object, Object>) rxFactory.get(returnType, annotations, retrofit);
        if (delegate == null) {
            return null;
        }
        final Converter<okhttp3.ResponseBody, ApiResponse> errorConverter =
                retrofit.responseBodyConverter(ApiResponse.class, new Annotation[0]);

        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                return delegate.adapt(new ApiCall(call, errorConverter));
            }
        };
    }

    /** A call whose execute() always answers with an ApiResponse. */
    private final class ApiCall implements Call<Object> {

        private final Call<Object> call;
        private final Converter<okhttp3.ResponseBody, ApiResponse> errorConverter;

        ApiCall(Call<Object> call, Converter<okhttp3.ResponseBody, ApiResponse> errorConverter) {
            this.call = call;
            this.errorConverter = errorConverter;
        }

        @Override
        public Response<Object> execute() {
            Response<Object> response = send(call);
            if (response.code() == 401 && response.raw().request().header("Authorization") != null
                    && session.getRefreshToken() != null) {
                ApiResponse<AuthResponse> refreshed = session.refreshTokens().blockingGet();
                if ("OK".equals(refreshed.getStatus())) {
                    response = send(call.clone());
                }
            }
            if (response.isSuccessful()) {
                return response;
            }
            ApiResponse error = null;
            try {
                error = errorConverter.convert(response.errorBody());
            } catch (IOException | RuntimeException ignored) {
                // not an envelope
            }
            if (error == null || error.getStatus() == null) {
                error = new ApiResponse("SERVER_ERROR");
            }
            return Response.success((Object) error);
        }

        private Response<Object> send(Call<Object> call) {
            try {
                return call.execute();
            } catch (IOException e) {
                return Response.success((Object) new ApiResponse("NETWORK_ERROR"));
            } catch (RuntimeException e) {
                return Response.success((Object) new ApiResponse("SERVER_ERROR"));
            }
        }

        @Override
        public void enqueue(Callback<Object> callback) {
            callback.onResponse(this, execute());
        }

        @Override
        public boolean isExecuted() {
            return call.isExecuted();
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean isCanceled() {
            return call.isCanceled();
        }

        @Override
        public Call<Object> clone() {
            return new ApiCall(call.clone(), errorConverter);
        }

        @Override
        public Request request() {
            return call.request();
        }
    }
}
