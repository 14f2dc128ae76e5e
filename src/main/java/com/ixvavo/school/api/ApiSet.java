/*
 * Declares the school server's endpoints for Retrofit. ApiClient.getClient().create(ApiSet.class)
 * turns this interface into callers, resolves each path against Constants.schoolUrl and has Gson
 * parse each JSON body into the data classes. Every method returns a one-shot Call, which the
 * screens enqueue.
 */
package com.ixvavo.school.api;

import com.ixvavo.school.data.FeesModel;
import com.ixvavo.school.data.Homework;
import com.ixvavo.school.data.LessonData;
import com.ixvavo.school.data.ResponseDefault;
import com.ixvavo.school.data.SchoolContent;
import com.ixvavo.school.data.SchoolInfoModel;
import com.ixvavo.school.data.TimetableData;
import com.ixvavo.school.data.UtilsModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiSet {

    @GET("api/app_api/getUtils")
    Call<UtilsModel> getUtils();

    @GET("api/app_api/getSchoolInfo")
    Call<SchoolInfoModel> getSchoolInfo();

    /**
     * The screens read both ids from preferences through Utility, so with nothing stored they go
     * out as empty parameters, e.g. student_session_id=&session_id=.
     */
    @GET("api/app_api/getStudentFee")
    Call<FeesModel> getStudentFee(@Query("student_session_id") String studentSessionId, @Query("session_id") String sessionId);

    @GET("api/app_api/getReceiptNo")
    Call<ReceiptNoModel> getReceiptNo(@Query("student_fees_deposite_id") int studentFeesDepositeId);

    @FormUrlEncoded
    @POST("api/app_api/sendFees")
    Call<ResponseDefault> sendFees(@Field("student_fees_deposite_id") int studentFeesDepositeId, @Field("amount_detail") String amountDetail,
                                   @Field("fee_groups_feetype_id") int feeGroupsFeetypeId, @Field("student_fees_master_id") int studentFeesMasterId);

    /**
     * These four list endpoints each answer with a bare JSON array, and each is called from a
     * StudentListActivity subclass.
     */
    @GET("api/app_api/getHomework")
    Call<List<Homework>> getHomework(@Query("student_session_id") String studentSessionId);

    @GET("api/app_api/getLessons")
    Call<List<LessonData>> getLessons(@Query("student_session_id") String studentSessionId);

    @GET("api/app_api/getTimetable")
    Call<List<TimetableData>> getTimetable(@Query("student_session_id") String studentSessionId);

    @GET("api/app_api/getSchoolContent")
    Call<List<SchoolContent>> getSchoolContent(@Query("student_session_id") String studentSessionId);
}
