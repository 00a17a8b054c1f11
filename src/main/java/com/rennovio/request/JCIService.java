/*
 * Declares the app's HTTP calls as a Retrofit interface, which JCISRApplication turns into a
 * service and whose calls carry the TOKEN header its interceptor adds. Each method is
 * asynchronous: it returns at once, and the answer or a RetrofitError arrives later in the
 * Callback. {version} is filled from the first argument, and {id} from a request's ID string where
 * the path has one.
 */
package com.rennovio.request;

import com.rennovio.request.model.request.ActivationRequest;
import com.rennovio.request.model.request.PushNotificationRegister;
import com.rennovio.request.model.request.RatingRequest;
import com.rennovio.request.model.request.ReactivationRequest;
import com.rennovio.request.model.request.RegisterRequest;
import com.rennovio.request.model.response.RegisterResponse;
import com.rennovio.request.model.response.SeedDataResponse;
import com.rennovio.request.model.response.ServiceRequestResponse;
import com.rennovio.request.model.response.ServiceRequestsResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * The service API. The first argument of every call is the API version ("2"); the session token
 * goes with each call in the TOKEN header.
 */
public interface JCIService {
    /**
     * Completes activation: the body carries the token, the e-mailed code and the language, and a
     * successful answer carries the seed data.
     */
    @POST("/api/{version}/login")
    void login(@Path("version") String version, @Body ActivationRequest request, Callback<SeedDataResponse> callback);

    @POST("/api/{version}/register")
    void register(@Path("version") String version, @Body RegisterRequest request, Callback<RegisterResponse> callback);

    @POST("/api/{version}/reactivate")
    void reactivate(@Path("version") String version, @Body ReactivationRequest request, Callback<RegisterResponse> callback);

    @GET("/api/{version}/requests")
    void getServiceRequests(@Path("version") String version, Callback<ServiceRequestsResponse> callback);

    /**
     * Sent as multipart form data: each map entry becomes one part and the photo goes in the
     * ATTACHMENT part; the answer lists requests, and StandIn.file takes the first one as the
     * request just filed.
     */
    @Multipart
    @POST("/api/{version}/requests")
    void createServiceRequest(@Path("version") String version, @PartMap Map<String, Object> fields, @Part("ATTACHMENT") TypedFile photo, Callback<ServiceRequestsResponse> callback);

    @POST("/api/{version}/requests/{id}/rating")
    void rateRequest(@Path("version") String version, @Path("id") String id, @Body RatingRequest request, Callback<ServiceRequestResponse> callback);

    /**
     * Has no body, so the path alone says which request was viewed.
     */
    @POST("/api/{version}/requests/{id}/viewed")
    void updateViewedRequest(@Path("version") String version, @Path("id") String id, Callback<ServiceRequestResponse> callback);

    @POST("/api/{version}/devices")
    void registerCustomerDeviceGCM(@Path("version") String version, @Body PushNotificationRegister request, Callback<PushNotificationRegister> callback);
}
