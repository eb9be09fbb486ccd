/*
 * Declares the Retrofit endpoints for easy training and hands out an implementation built by the
 * typed client in HttpBaseService. Every call takes the server root as host, and Retrofit
 * form-encodes the fields. The client's interceptor then turns those fields into a JSON POST body
 * with a bearer token, or drops the body when the type is GET. Read calls return Gson models,
 * while the two Set calls send a single Data string and get a BaseModel2 back.
 */
package com.bravimex.accl.bodykey.http;

import android.content.Context;

import com.bravimex.accl.bodykey.core.model.BaseModel2;
import com.bravimex.accl.bodykey.core.model.TrainningDataModel;
import com.bravimex.accl.bodykey.core.model.TrainningRawDataModel;
import com.bravimex.accl.bodykey.core.model.TrainningTargetsModel;
import com.bravimex.accl.bodykey.core.model.TrainningVideoModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class Http extends HttpBaseService {

    //이지 트레이닝
    public static IEasy easyTraining(HttpBaseService.TYPE type, Context context) {
        // A new OkHttp client and Retrofit instance are built on every call, and the given type is
        // fixed into that instance, so all calls through it are handled alike. The context is kept
        // so the token is read per request.
        return (IEasy) retrofit(IEasy.class, type, context);
    }

    /**
     * Each path starts with {host} and encoded is true, so the value is not escaped and a full
     * scheme-and-domain host makes the URL absolute, replacing BaseConst.URL_HOST. Retrofit leaves
     * null fields out, and a form-encoded method needs at least one field, which the Empty field
     * supplies for the video call.
     */
    public interface IEasy {

        //Easy Training 운동 정보 가져오기
        //{{host}}/Exe/EasyTrainningT/GetEasyTrainningRawData
        @FormUrlEncoded
        @POST("{host}/Exe/EasyTrainningT/GetEasyTrainningRawData")
        Call<TrainningRawDataModel> getRawData(@Path(value = "host", encoded = true) String host,
                                               @Field("SyncDatetime") String syncDatetime,
                                               @Field("CurrentIndex") String page,
                                               @Field("NumberPerData") String pagePer,
                                               @Field("Language") String lang);

        //Easy Training Targets 동기화
        @FormUrlEncoded
        @POST("{host}/Exe/EasyTrainningT/GetEasyTrainningTargets")
        Call<TrainningTargetsModel> getTrainingTargets(@Path(value = "host", encoded = true) String host,
                                               @Field("SyncDatetime") String syncDatetime,
                                               @Field("CurrentIndex") String page,
                                               @Field("NumberPerData") String pagePer,
                                               @Field("Language") String lang);

        //Easy Training 과거 기록 가져오기
        @FormUrlEncoded
        @POST("{host}/Exe/EasyTrainningT/GetEasyTrainningData")
        Call<TrainningDataModel> getTrainingData(@Path(value = "host", encoded = true) String host,
                                              @Field("ExeDate") String exeDate,
                                              @Field("Language") String lang);

        //Easy Training 운동 영상 정보 가져오기
        @FormUrlEncoded
        @POST("{host}/Exe/EasyTrainningT/GetEasyTrainningVideo")
        Call<TrainningVideoModel> getTrainingVideo(@Path(value = "host", encoded = true) String host,
                                                @Field("Empty") String empty);

        //Easy Training 운동 설정한 목표 전달
        @FormUrlEncoded
        @POST("{host}/Exe/EasyTrainningT/SetEasyTrainningTargets")
        Call<BaseModel2> setTrainingTargets(@Path(value = "host", encoded = true) String host,
                                               @Field("Data") String data);

        //Easy Training 기록 전달
        @FormUrlEncoded
        @POST("{host}/Exe/EasyTrainningT/SetEasyTrainningData")
        Call<BaseModel2> setTrainingData(@Path(value = "host", encoded = true) String host,
                                         @Field("Data") String data);

    }

}
