/*
 * Declares the HTTP endpoints that ApiClient turns into a working implementation through Retrofit,
 * so each call builds one request from its annotations. Paths have no leading slash and resolve
 * against the base URL, and most embed a {contentType} segment the caller fills. Single methods
 * emit one Gson-parsed body, and with the RxJava3 adapter a non-2xx reply arrives as an error;
 * Completable methods only report success or failure. Retrofit omits null @Query and @Field
 * values, so boxed parameters are optional while primitives are always sent.
 */
package app.tfs.api;

import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.web.requests.BulkStreamLogRequestBody;
import app.tfs.web.responses.ArtistLandingResponse;
import app.tfs.web.responses.CategoryLandingResponse;
import app.tfs.web.responses.CollectionLandingResponse;
import app.tfs.web.responses.DownloadResponse;
import app.tfs.web.responses.LastUsedDeviceResponse;
import app.tfs.web.responses.LibraryCountsResponse;
import app.tfs.web.responses.LoginResponse;
import app.tfs.web.responses.MessageResponse;
import app.tfs.web.responses.MusicDashboardResponse;
import app.tfs.web.responses.PagedResponse;
import app.tfs.web.responses.PlaylistLandingResponse;
import app.tfs.web.responses.ProfilesForLoginResponse;
import app.tfs.web.responses.SearchResponse;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TfsApi {

    /**
     * Passing null for profileID and pin leaves those keys out, so login(e, p, null, null) posts
     * only email and password.
     */
    @FormUrlEncoded
    @POST("api/v3/login")
    Single<LoginResponse> login(
            @Field(value = "email") String email,
            @Field(value = "password") String password,
            @Field(value = "profile_id") Long profileID,
            @Field(value = "pin") String pin
    );

    /**
     * Posts the same credentials as login to a different path and parses ProfilesForLoginResponse,
     * the type loadProfiles also returns.
     */
    @FormUrlEncoded
    @POST("api/v3/profile-list")
    Single<ProfilesForLoginResponse> fetchProfiles(
            @Field(value = "email") String email,
            @Field(value = "password") String password
    );

    /**
     * Sends only profile_id and pin, no email or password, yet parses the same LoginResponse as
     * login.
     */
    @FormUrlEncoded
    @POST("api/v3/profile/swap")
    Single<LoginResponse> loginWithToken(
            @Field(value = "profile_id") Long profileID,
            @Field(value = "pin") String pin
    );

    @FormUrlEncoded
    @POST("api/v3/forgot-password")
    Single<MessageResponse> sendPasswordReset(@Field(value = "email") String email);

    @GET("api/v3/device")
    Single<LastUsedDeviceResponse> getLastUsedDevice();

    @GET("api/v3/profile/list")
    Single<ProfilesForLoginResponse> loadProfiles();

    @FormUrlEncoded
    @POST("api/v3/device")
    Single<LastUsedDeviceResponse> registerDevice(
            @Field(value = "device_id") String deviceID,
            @Field(value = "device_name") String deviceName
    );

    @GET("api/v3/profile")
    Single<TfsProfile> getProfile(
            @Query(value = "datetime") String datetime
    );

    @GET("api/v3/{contentType}/category/{id}")
    Single<CategoryLandingResponse> categoryLanding(@Path("contentType") String contentType, @Path("id") Long id);

    /**
     * With page 2, withContents 1, ids [5, 9] and every boxed filter null, the query holds page,
     * with_contents and the key ids[] twice, once per element; an empty or null ids list adds
     * nothing.
     */
    @GET("api/v3/{contentType}/{tileType}")
    Single<PagedResponse<TfsTile>> listTiles(
            @Path("contentType") String contentType,
            @Path("tileType") String tileType,
            @Query(value = "page") int page,
            @Query(value = "per_page") Integer pageSize,
            @Query(value = "sort") String sort,
            @Query(value = "keyword") String keyword,
            @Query(value = "category_id") Long categoryID,
            @Query(value = "artist_id") Long artistID,
            @Query(value = "featured_artist_id") Long featuredArtistID,
            @Query(value = "library") Integer inLibrary,
            @Query(value = "with_contents") int withContents,
            @Query(value = "ids[]") List<Long> ids
    );

    /**
     * Uses the fixed segment content in place of a tileType; noPagination is always sent, while
     * collectionID and inProgress appear only when non-null.
     */
    @GET("api/v3/{contentType}/content")
    Single<PagedResponse<TfsTile>> getContents(
            @Path("contentType") String contentType,
            @Query(value = "page") int page,
            @Query(value = "per_page") Integer pageSize,
            @Query(value = "sort") String sort,
            @Query(value = "keyword") String keyword,
            @Query(value = "category_id") Long categoryID,
            @Query(value = "artist_id") Long artistID,
            @Query(value = "featured_artist_id") Long featuredArtistID,
            @Query(value = "library") Integer inLibrary,
            @Query(value = "collection_id") Long collectionID,
            @Query(value = "no_pagination") int noPagination,
            @Query(value = "in_progress") Integer inProgress
    );

    @GET("api/v3/{contentType}/content/recent")
    Single<PagedResponse<TfsTile>> getRecentItems(
            @Path("contentType") String contentType,
            @Query(value = "page") int page,
            @Query(value = "per_page") Integer pageSize,
            @Query(value = "keyword") String keyword,
            @Query(value = "grouped") int grouped
    );

    /**
     * Has the Kotlin suspend shape: Retrofit sees the trailing Continuation, treats the method as
     * a suspend function and takes the result type, a list of TfsTile, from its type argument; the
     * Object return carries either that result or a suspension marker. Each queue id becomes its
     * own queue[] field.
     */
    @FormUrlEncoded
    @POST("api/v3/{contentType}/content/recommended")
    Object getRecommended(
            @Path("contentType") String contentType,
            @Field(value = "queue[]") List<Long> queue,
            @Field(value = "limit") int limit,
            Continuation<? super List<? extends TfsTile>> continuation
    );

    /**
     * GET, POST, PATCH and DELETE all share playlist/{id}. The verb alone selects landing, fetch,
     * update or delete.
     */
    @GET("api/v3/{contentType}/playlist/{id}")
    Single<PlaylistLandingResponse> getPlaylistLanding(
            @Path("contentType") String contentType,
            @Path("id") Long id
    );

    /**
     * Each id becomes a separate content[] field; an empty list adds none, so only name is posted.
     */
    @FormUrlEncoded
    @POST("api/v3/{contentType}/playlist")
    Single<TfsTile> createPlaylist(
            @Path("contentType") String contentType,
            @Field(value = "name") String name,
            @Field(value = "content[]") ArrayList<Long> contentIds
    );

    /**
     * The path is fixed to playlist, and the id is a primitive long, so it cannot be null.
     */
    @DELETE("api/v3/{contentType}/playlist/{id}")
    Single<MessageResponse> deleteTile(@Path("contentType") String contentType, @Path("id") long id);

    /**
     * force is a primitive, so force 0 still posts force=0 alongside name and each content[] id,
     * while a null name is dropped.
     */
    @FormUrlEncoded
    @PATCH("api/v3/{contentType}/playlist/{id}")
    Single<TfsTile> updatePlaylist(
            @Path("contentType") String contentType,
            @Path("id") Long id,
            @Field(value = "name") String name,
            @Field(value = "content[]") ArrayList<Long> contentIds,
            @Field(value = "force") int force
    );

    /**
     * Same path as getCollectionLanding, but POST with no fields, so Retrofit sends an empty body
     * and the reply is parsed as one TfsTile, not a landing response.
     */
    @POST("api/v3/{contentType}/collection/{id}")
    Single<TfsTile> getCollection(
            @Path("contentType") String contentType,
            @Path("id") Long collectionID
    );

    /**
     * POST with an empty body; contentID is a primitive and cannot be null.
     */
    @POST("api/v3/{contentType}/content/{content_id}")
    Single<TfsTile> getTileById(
            @Path("contentType") String contentType,
            @Path("content_id") long contentID
    );

    /**
     * Shares its path with addToLibrary: type is an extra segment between library and the id,
     * DELETE removes and POST adds.
     */
    @DELETE("api/v3/{contentType}/library/{type}/{id}")
    Single<MessageResponse> removeFromLibrary(
            @Path("contentType") String contentType,
            @Path("type") String type,
            @Path("id") Long id
    );

    @POST("api/v3/{contentType}/library/{type}/{id}")
    Single<MessageResponse> addToLibrary(
            @Path("contentType") String contentType,
            @Path("type") String type,
            @Path("id") Long id
    );

    /**
     * Sends no name, only content[] ids and the always-present force flag, to the add sub-path of
     * the playlist.
     */
    @FormUrlEncoded
    @POST("api/v3/{contentType}/playlist/{id}/add")
    Single<TfsTile> addToPlaylist(
            @Path("contentType") String contentType,
            @Path("id") Long id,
            @Field(value = "content[]") ArrayList<Long> contentIds,
            @Field(value = "force") int force
    );

    @POST("api/v3/{contentType}/playlist/{id}")
    Single<TfsTile> getPlaylist(
            @Path("contentType") String contentType,
            @Path("id") Long id
    );

    @GET("api/v3/{contentType}/collection/{id}")
    Single<CollectionLandingResponse> getCollectionLanding(
            @Path("contentType") String contentType,
            @Path("id") Long id
    );

    /**
     * Shares its path with unsubscribeTile; POST subscribes and DELETE unsubscribes.
     */
    @POST("api/v3/{contentType}/collection/{id}/subscribe")
    Single<MessageResponse> subscribeTile(
            @Path("contentType") String contentType,
            @Path("id") Long id
    );

    @DELETE("api/v3/{contentType}/collection/{id}/subscribe")
    Single<MessageResponse> unsubscribeTile(
            @Path("contentType") String contentType,
            @Path("id") Long id
    );

    /**
     * parentId is an Integer where other ids here are Long; null leaves parent_id out of the
     * query.
     */
    @GET("api/v3/{contentType}/category")
    Single<PagedResponse<TfsTile>> categoryList(
            @Path("contentType") String contentType,
            @Query(value = "page") int page,
            @Query(value = "per_page") Integer pageSize,
            @Query(value = "sort") String sort,
            @Query(value = "keyword") String keyword,
            @Query(value = "library") Integer inLibrary,
            @Query(value = "parent_id") Integer parentId
    );

    /**
     * filterByPublic, inLibrary and mine are nullable flags, each added to the query only when
     * non-null.
     */
    @GET("api/v3/{contentType}/playlist")
    Single<PagedResponse<TfsTile>> getPlaylists(
            @Path("contentType") String contentType,
            @Query(value = "page") int page,
            @Query(value = "per_page") Integer pageSize,
            @Query(value = "sort") String sort,
            @Query(value = "keyword") String keyword,
            @Query(value = "category_id") Long categoryID,
            @Query(value = "public") Integer filterByPublic,
            @Query(value = "library") Integer inLibrary,
            @Query(value = "mine") Integer mine
    );

    @GET("api/v3/{contentType}/artist/{id}")
    Single<ArtistLandingResponse> getArtistLanding(
            @Path("contentType") String contentType,
            @Path("id") Long id
    );

    @GET("api/v3/{contentType}/collection?use_popularity_logic=1")
    Single<PagedResponse<TfsTile>> getCollections(
            @Path("contentType") String contentType,
            @Query(value = "page") int page,
            @Query(value = "per_page") Integer pageSize,
            @Query(value = "sort") String sort,
            @Query(value = "keyword") String keyword,
            @Query(value = "category_id") Long categoryID,
            @Query(value = "artist_id") Long artistID,
            @Query(value = "featured_artist_id") Long featuredArtistID,
            @Query(value = "library") Integer inLibrary,
            @Query(value = "with_contents") int withContents,
            @Query(value = "ids[]") List<Long> ids
    );

    @GET("api/v3/{contentType}/artist")
    Single<PagedResponse<TfsTile>> getArtists(
            @Path("contentType") String contentType,
            @Query(value = "page") int page,
            @Query(value = "per_page") Integer pageSize,
            @Query(value = "sort") String sort,
            @Query(value = "keyword") String keyword,
            @Query(value = "category_id") Long categoryID,
            @Query(value = "similar_artist_id") Long similarArtistID,
            @Query(value = "library") Integer inLibrary
    );

    @POST("api/v3/{contentType}/artist/{id}/follow")
    Single<MessageResponse> followArtist(
            @Path("contentType") String contentType,
            @Path("id") Long id
    );

    @DELETE("api/v3/{contentType}/artist/{id}/follow")
    Single<MessageResponse> unfollowArtist(
            @Path("contentType") String contentType,
            @Path("id") Long id
    );

    /**
     * Each type filter becomes its own type[] field, so two filters post type[] twice; a null
     * limit is left out.
     */
    @FormUrlEncoded
    @POST("api/v3/{contentType}/search")
    Single<SearchResponse> search(
            @Path("contentType") String contentType,
            @Field(value = "q") String keyword,
            @Field(value = "type[]") List<String> typeFilters,
            @Field(value = "limit") Integer limit
    );

    /**
     * Unlike the GET list calls, page and per_page travel in the form body, and {type} picks the
     * path.
     */
    @FormUrlEncoded
    @POST("api/v3/{contentType}/{type}/search")
    Single<PagedResponse<TfsTile>> searchPage(
            @Path("contentType") String contentType,
            @Path("type") String type,
            @Field(value = "q") String keyword,
            @Field(value = "page") int page,
            @Field(value = "per_page") Integer pageSize
    );

    /**
     * Parses a bare JSON array straight into ArrayList<TfsTile>, with no paging wrapper.
     */
    @FormUrlEncoded
    @POST("api/v3/{contentType}/search/quick")
    Single<ArrayList<TfsTile>> suggest(
            @Path("contentType") String contentType,
            @Field(value = "q") String keyword,
            @Field(value = "type[]") ArrayList<String> typeFilters,
            @Field(value = "limit") Integer limit
    );

    /**
     * Same static use_popularity_logic=1 query as getCollections, with contentType as the whole
     * path after api/v3.
     */
    @GET("api/v3/{contentType}?use_popularity_logic=1")
    Single<MusicDashboardResponse> getDashboard(
            @Path("contentType") String contentType
    );

    @GET("api/v3/{contentType}/library")
    Single<LibraryCountsResponse> getLibraryCounts(@Path("contentType") String contentType);

    /**
     * The reply body is never parsed; seconds and isOffline are always posted, while a null
     * current or streamedAt is left out.
     */
    @FormUrlEncoded
    @POST("api/v3/content/{content_id}/log")
    Completable postStreamLog(
            @Path("content_id") long contentID,
            @Field(value = "seconds") long seconds,
            @Field(value = "current") Long current,
            @Field(value = "device_id") String deviceID,
            @Field(value = "streamed_at") String streamedAt,
            @Field(value = "is_offline") int isOffline
    );

    @POST("api/v3/content/log-bulk")
    Completable logStreamsBulk(@Body BulkStreamLogRequestBody request);

    /**
     * Each content id becomes a separate ids[] field, and the reply is a bare JSON array of
     * DownloadResponse.
     */
    @FormUrlEncoded
    @POST("api/v3/{contentType}/content/download")
    Single<ArrayList<DownloadResponse>> getDownloads(
            @Path("contentType") String contentType,
            @Field(value = "ids[]") List<Long> contentIds
    );
}
