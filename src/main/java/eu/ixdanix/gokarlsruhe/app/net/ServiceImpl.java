/*
 * Builds one Retrofit client for a base URL and creates one proxy for each service interface in
 * Services. All proxies share an OkHttp client that adds a bearer token and applies 30-second
 * connect, read and write timeouts. Message bodies are converted as protocol buffers. The token is
 * fixed at construction, so a new token needs a new ServiceImpl, which ServiceManager builds.
 */
package eu.ixdanix.gokarlsruhe.app.net;

import retrofit2.converter.protobuf.ProtoConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class ServiceImpl {
    private retrofit2.Retrofit retrofit;
    private Services.CategoryService categoryService;
    private Services.SloganService sloganService;
    private Services.NewsService newsService;
    private Services.FeedbackService feedbackService;
    private Services.UserService userService;
    private Services.MediaService mediaService;
    private Services.ApiService apiService;
    private Services.PingService pingService;

    public ServiceImpl(HttpUrl httpUrl, String idToken) {
        // The interceptor runs for every request made through any of the proxies below.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor(idToken))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(httpUrl)
                .addConverterFactory(ProtoConverterFactory.create())
                .client(client)
                .build();

        // Each proxy builds its Calls from the annotations in Services, against the shared base
        // URL and client.
        categoryService = retrofit.create(Services.CategoryService.class);
        sloganService = retrofit.create(Services.SloganService.class);
        newsService = retrofit.create(Services.NewsService.class);
        feedbackService = retrofit.create(Services.FeedbackService.class);
        userService = retrofit.create(Services.UserService.class);
        mediaService = retrofit.create(Services.MediaService.class);
        apiService = retrofit.create(Services.ApiService.class);
        pingService = retrofit.create(Services.PingService.class);
    }

    /**
     * Holds the token given at construction; it never changes for the life of this instance.
     */
    class AuthInterceptor implements Interceptor {
        private String idToken;

        public AuthInterceptor(String idToken) {
            this.idToken = idToken;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // With a null token the request is forwarded unchanged, with no Authorization header
            // added.
            if (idToken != null) {
                // header() replaces any Authorization header already on the request rather than
                // adding a second one.
                Request.Builder builder = request.newBuilder().header("Authorization", "Bearer " + idToken);
                request = builder.build();
            }

            okhttp3.Response response = chain.proceed(request);
            return response;
        }
    }

    /**
     * Each getter returns a proxy created in the constructor, so none is null once the object
     * exists.
     */
    public Services.CategoryService getCategoryService() {
        return categoryService;
    }

    public Services.SloganService getSloganService() {
        return sloganService;
    }

    public Services.NewsService getNewsService() {
        return newsService;
    }

    public Services.FeedbackService getFeedbackService() {
        return feedbackService;
    }

    public Services.UserService getUserService() {
        return userService;
    }

    public Services.MediaService getMediaService() {
        return mediaService;
    }

    public Services.ApiService getApiService() {
        return apiService;
    }

    public Services.PingService getPingService() {
        return pingService;
    }
}
