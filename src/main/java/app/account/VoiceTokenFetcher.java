/*
 * Requests a voice token from the API, sending an os field set to android, and turns the response
 * into the bare token string.
 */
package app.account;

import java.util.HashMap;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import app.api.ApiService;
import app.auth.ApiResponse;

public class VoiceTokenFetcher
{
    private ApiService api;

    VoiceTokenFetcher(ApiService api)
    {
        this.api = api;
    }

    public Single<String> fetchVoiceToken()
    {
        return api.getVoiceToken(new HashMap<String, String>(){{put("os", "android");}}).map(new Function<ApiResponse<HashMap<String, String>>, String>()
        {
            @Override
            public String apply(ApiResponse<HashMap<String, String>> response) throws Exception
            {
                // A null results map, or one without the voice_token key, throws here, and the map
                // operator turns that into an error on the returned Single instead of a value.
                if (response.getResults() == null || !response.getResults().containsKey("voice_token"))
                {
                    throw new RuntimeException("Voice token was not in API response");
                }
                else
                {
                    return response.getResults().get("voice_token");
                }
            }
        });
    }
}
