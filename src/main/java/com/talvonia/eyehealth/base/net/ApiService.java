package com.talvonia.eyehealth.base.net;

import com.talvonia.eyehealth.common.entity.EasyBean;
import com.talvonia.eyehealth.common.entity.LoginResponse;
import com.talvonia.eyehealth.common.entity.MTDataVersion;
import com.talvonia.eyehealth.common.entity.PhysiqueEntity;
import com.talvonia.eyehealth.common.entity.PlanBaseInfo;
import com.talvonia.eyehealth.common.entity.ResponsePhysique;
import com.talvonia.eyehealth.common.entity.StudentInfo;
import com.talvonia.eyehealth.common.entity.UploadData;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The server's calls. desTime is the request token of TripleDesUtil.
 */
public interface ApiService {

    /** Login on the LAN server. */
    @FormUrlEncoded
    @POST("login")
    Observable<LoginResponse> login(@Field("username") String username, @Field("password") String password);

    /** Login on the cloud server. */
    @FormUrlEncoded
    @POST("wifi/login")
    Observable<LoginResponse> loginByWifi(@Field("username") String username, @Field("password") String password);

    @GET("plan/info")
    Observable<ResponsePhysique<PlanBaseInfo>> getPlanInfo(@Header("desTime") String desTime, @Query("planCode") String planCode,
                                                           @Query("isLeader") String isLeader, @Query("teamId") String teamId);

    @GET("plan/status")
    Observable<ResponsePhysique<EasyBean>> getPlanStatus(@Header("desTime") String desTime, @Query("planCode") String planCode);

    @POST("plan/upload")
    Observable<ResponsePhysique<Object>> cloudUpload(@Header("desTime") String desTime, @Body UploadData uploadData);

    /** A MoTing measurement (link style local). */
    @POST("refraction/save")
    Observable<ResponsePhysique> saveMTVisualResult(@Body MTDataVersion data);

    /** Why a student's refraction was not measured (link style local). */
    @FormUrlEncoded
    @POST("refraction/reason")
    Observable<ResponsePhysique> noCheckRefractReason(@Field("cardNo") String cardNo, @Field("reason") String reason);

    /** The student of a card number (LAN server), with the plan that holds the student. */
    @GET("student")
    Observable<ResponsePhysique<StudentInfo>> getStudent(@Query("cardNo") String cardNo);

    /** A physique check (LAN server), kept per student card. */
    @POST("physique/commit")
    Observable<ResponsePhysique<Object>> commitPhysique(@Body PhysiqueEntity entity);
}
