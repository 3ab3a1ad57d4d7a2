/*
 * Declares the app server's REST API as Retrofit interfaces, one per resource, with paths resolved
 * against the base URL set in ServiceImpl. Most calls exchange protobuf messages from the shared
 * messages package; some return a raw ResponseBody instead. Several endpoints have an overload
 * that adds a ts query parameter.
 */
package eu.ixdanix.gokarlsruhe.app.net;

import eu.ixdanix.gokarlsruhe.common.messages.Api;
import eu.ixdanix.gokarlsruhe.common.messages.Categories;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;
import eu.ixdanix.gokarlsruhe.common.messages.Gcm;
import eu.ixdanix.gokarlsruhe.common.messages.News;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles;
import eu.ixdanix.gokarlsruhe.common.messages.Slogans;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/* REST API definition */
public class Services {

    /* The remote app server services the app can use. */

    public interface ApiService {
        /**
         * Fetches the server's API metadata message.
         */
        @GET("apiversion")
        Call<Api.ApiMetaData> getAPIVersion();
    }

    public interface CategoryService {
        @GET("categories")
        Call<Categories.CategoryList> getCategories();
        @GET("categories")
        Call<Categories.CategoryList> getCategories(@Query("ts") Long ts);
    }

    public interface SloganService {
        @GET("slogans")
        Call<Slogans.SloganList> getSlogans();
        @GET("slogans")
        Call<Slogans.SloganList> getSlogans(@Query("ts") Long ts);
    }

    public interface NewsService {
        @GET("news")
        Call<News.NewsList> getNews();
        @GET("news")
        Call<News.NewsList> getNews(@Query("ts") Long ts);
    }

    public interface FeedbackService {
        @GET("feedback")
        Call<Feedbacks.FeedbackList> getFeedbackList();
        @GET("feedback")
        Call<Feedbacks.FeedbackList> getFeedbackList(@Query("ts") Long ts);
        /**
         * The id argument fills the {id} path segment, URL-encoded by Retrofit.
         */
        @GET("feedback/{id}")
        Call<Feedbacks.FeedbackMessage> getFeedback(@Path("id") String id);
        /**
         * The reply's UUID and header timestamps are what FeedbackSendManager stores locally.
         */
        @POST("feedback")
        Call<Feedbacks.FeedbackMessage> addFeedback(@Body Feedbacks.AddFeedbackRequest afr);
    }

    public interface UserService {
        @GET("user")
        Call<Profiles.UserProfile> getProfile(@Query("ts") Long timestamp);
        /**
         * These return a raw ResponseBody, so callers get only the status and unparsed bytes, not
         * a protobuf message.
         */
        @POST("user/update")
        Call<ResponseBody> addProfile(@Body Profiles.AddProfileRequest addProfileRequest);
        @POST("user/signup")
        Call<ResponseBody> registerUser(@Body CommonFields.ClientInfo info);
        @POST("user/gcmtoken")
        Call<ResponseBody> sendGcmToken(@Body Gcm.GcmToken token);
    }

    public interface MediaService {
        /**
         * MediaSendManager passes the feedback UUID as id; the explicit Content-Type header gives
         * the media type of the raw body.
         */
        @POST("feedback/{id}/media")
        Call<Feedbacks.Media> addMedia(
                @Header("Content-Type") String contentType, @Path("id") String id, @Body RequestBody file
        );
        @GET("feedback/{id}/media/{hash}")
        @Streaming
        Call<ResponseBody> getMedia(
                @Path("id") String id, @Path("hash") String hash
        );
    }

    public  interface PingService {
        /**
         * Returns only a raw body; a caller can use the status to check that the server is
         * reachable.
         */
        @GET("ping")
        Call<ResponseBody> ping();
    }
}
