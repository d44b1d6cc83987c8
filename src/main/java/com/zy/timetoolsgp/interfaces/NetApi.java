/*
 * Retrofit service interface where each method maps to a GET endpoint. Query parameters come from
 * the caller's map, and each method returns a Call that the caller executes or enqueues.
 */
package com.zy.timetoolsgp.interfaces;

import com.zy.timetoolsgp.beans.AdInfoBean;
import com.zy.timetoolsgp.beans.BgmBean;
import com.zy.timetoolsgp.beans.CheckUpdateBean;
import com.zy.timetoolsgp.beans.CodeBean;
import com.zy.timetoolsgp.beans.DetailBgBean;
import com.zy.timetoolsgp.beans.NetBaseBean;
import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.beans.TokenBean;
import com.zy.timetoolsgp.beans.UserInfoBean;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface NetApi {
    @GET("ApiInfo/bgm/")
    Call<BgmBean> getBgmList(@QueryMap Map<String, Object> map);

    @GET("ApiToken/")
    Call<TokenBean> token(@QueryMap Map<String, Object> params);

    @GET("ApiBg/getList/")
    Call<DetailBgBean> getBgList(@QueryMap Map<String, Object> map);

    @GET("ApiBg/getGoogleAdInfoTwo/")
    Call<AdInfoBean> getGoogleAdInfo(@QueryMap Map<String, Object> map);

    @GET("ApiLogin/")
    Call<UserInfoBean> login(@QueryMap Map<String, Object> map);

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than under the
     * base URL's path. Its query values are strings only.
     */
    @GET("/Api/ApiTtf?")
    Call<TTFEntity> getTTFList(@QueryMap Map<String, String> map);

    @GET("ApiVersion/")
    Call<CheckUpdateBean> checkUpdate(@QueryMap Map<String, Object> params);

    @GET("ApiVerifyCode/get/")
    Call<CodeBean> getCode(@QueryMap Map<String, Object> map);

    @GET("ApiFeedBack/add/")
    Call<NetBaseBean> postSuggest(@QueryMap Map<String, Object> map);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);
}
