/*
 * Sends signed requests to the app's backend through Retrofit and stores the answers in the
 * NetDataMgr singleton, in Constants or in the ad helper. Each request builds a parameter map that
 * holds the API version and usually the current token, then adds a sign computed by getSign over
 * the map as it stands, so sign must be put after every other key. getApiToken is the entry point:
 * once a token arrives it is saved, and the list fetches, the guest login and the update check all
 * start from its callback. Results reach the rest of the app through EventBus MessageEvent codes
 * and toasts, and several fetches retry themselves after failing.
 */
package com.zy.timetoolsgp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zy.timetoolsgp.Constants;
import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.MessageEvent;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.beans.AdInfoBean;
import com.zy.timetoolsgp.beans.BgmBean;
import com.zy.timetoolsgp.beans.CheckUpdateBean;
import com.zy.timetoolsgp.beans.CodeBean;
import com.zy.timetoolsgp.beans.DetailBgBean;
import com.zy.timetoolsgp.beans.NetBaseBean;
import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.beans.TokenBean;
import com.zy.timetoolsgp.beans.UserInfoBean;
import com.zy.timetoolsgp.google.GoogleAdUtil;
import com.zy.timetoolsgp.interfaces.DownloadTTFListener;
import com.zy.timetoolsgp.interfaces.NetApi;
import com.zy.timetoolsgp.manager.NetDataMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工具类
 */
public class NetWorkUtils {

    /**
     * True while a token request is in flight; cleared when it answers or fails, so a later call
     * (e.g. on reconnecting) asks again.
     */
    private static boolean isRequestingToken = false;

    /**
     * Scheme, host and port of the API and of the font CDN, without a trailing slash. The system
     * properties point the app at another server, e.g. the stand-in in stubs/server:
     * -Dtimetools.api.host=http://127.0.0.1:PORT -Dtimetools.cdn.host=http://127.0.0.1:PORT
     */
    public static String API_HOST = System.getProperty("timetools.api.host", "https://api.app-backend.example");
    /**
     * Read only by downloadTTF, which appends "/ttf/" to it. API_HOST is read each time a Retrofit
     * instance is built, so changing it affects only requests built afterwards.
     */
    public static String CDN_HOST = System.getProperty("timetools.cdn.host", "https://cdn.app-backend.example");

    /**
     * A device with no active network gets null back from the ConnectivityManager, and that counts
     * as not connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * 网络请求 生成签名
     */
    public static String getSign(Map map) {
        // The entries are copied into a list so they can be ordered by key. Keys are compared as
        // Strings, so every key in the map must be a String.
        List<Map.Entry<String, Object>> entryLists = new ArrayList<Map.Entry<String, Object>>(map.entrySet());
        Collections.sort(entryLists, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        String token = "";
        // Values are joined with no separator, in key order, and a null value adds the text
        // "null". The token is held back rather than placed at its sorted position.
        for (Map.Entry<String, Object> objectEntry : entryLists) {
            if (!"token".equals(objectEntry.getKey())) {
                stringBuilder.append(objectEntry.getValue());
            } else {
                token = String.valueOf(objectEntry.getValue());
            }
        }
        // The token always goes last. For example, {version=1, platform=android, token=abc} sorts
        // to platform, token, version, builds "android1", appends "abc", and returns the MD5 of
        // "android1abc". A map with no token, as in getApiToken, is signed over its values alone.
        // A null token becomes the non-empty text "null" and is appended.
        if (!TextUtils.isEmpty(token)) {
            stringBuilder.append(token);
        }
        return MD5.md5(stringBuilder.toString());
    }

    /**
     * 得到mRetrofit
     */
    public static Retrofit getRetrofit() {
        // Builds a new instance on every call. The base URL ends in a slash, which Retrofit
        // requires of a base URL. This is the only builder in the class that adds the RxJava2 call
        // adapter.
        return new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(API_HOST + "/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 网络请求 调用token接口
     */
    public static void getApiToken() {
        // Duplicate calls made while a request is pending return at once, so only one token
        // request runs at a time.
        if (isRequestingToken) return;
        isRequestingToken = true;
        Map<String, Object> map = new HashMap<>();
        // This map carries no token key, so the sign covers only version, app_id, app_secret and
        // platform in sorted key order.
        map.put("version", Constants.API_Version);
        map.put("app_id", "YOUR_APP_ID");
        map.put("app_secret", "YOUR_APP_SECRET");
        map.put("platform", Constants.Platform);
        map.put("sign", NetWorkUtils.getSign(map));
        getRetrofit().create(NetApi.class).token(map).enqueue(new Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                isRequestingToken = false;
                // A reply whose body or data is missing leaves the stored token unchanged and
                // starts none of the follow-up requests.
                if (response.body() != null && response.body().getData() != null) {
                    // The token must be set before the calls below, because each of them reads
                    // getToken() when it builds its map. The value saved under "TOKEN" is the one
                    // read back from NetDataMgr.
                    NetDataMgr.getInstance().setToken(response.body().getData());
                    SharedPreferencesUtil.putString("TOKEN", NetDataMgr.getInstance().getToken());
                    LogUtil.d("存储本地 token");
                    // These five requests are all queued from this callback without waiting on one
                    // another, so they can finish in any order.
                    getBgList();
                    getTTFList();
                    getBgmList();
                    ykLogin();
                    checkUpdate();
                }
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                isRequestingToken = false;
                // The toast appears only when the device is offline, but MessageEvent code 9 is
                // posted on every failure, so listeners learn of the failure either way.
                if (!NetWorkUtils.isConnected(MainApplication.getContext())) {
                    ToastUtils.showToast(MainApplication.getContext().getString(R.string.no_network));
                }
                EventBus.getDefault().post(new MessageEvent(9));
            }
        });
    }

    /**
     * 微信登录
     *
     * @param openId
     * @param accessToken
     */
    public static void wxLogin(String openId, String accessToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        // login's switch reads this value back to pick its log message.
        map.put("loginType", 1001);
        map.put("openid", openId);
        map.put("access_token", accessToken);
        map.put("token", NetDataMgr.getInstance().getToken());
        map.put("sign", NetWorkUtils.getSign(map));
        login(map);
    }

    /**
     * 游客登录
     */
    public static void ykLogin() {
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("ver", AppUtils.getAppInfo(MainApplication.getContext()).versionCode);
        map.put("system_version", Build.VERSION.SDK_INT);
        map.put("loginType", 1000);
        map.put("phoneId", AppUtils.getImei());
        map.put("token", NetDataMgr.getInstance().getToken());
        map.put("sign", NetWorkUtils.getSign(map));
        login(map);
    }

    /**
     * 登录接口
     *
     * @param map
     */
    public static void login(final Map<String, Object> map) {
        // Builds a separate Retrofit without the RxJava2 adapter, which is enough because the call
        // is run through a plain Callback.
        new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(API_HOST + "/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(NetApi.class).login(map).enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                if (response.body() != null && response.body().getData() != null) {
                    NetDataMgr.getInstance().setUserInfoBean(response.body().getData());
                    // The cast unboxes the value, so loginType must be present and must be an
                    // Integer. wxLogin and ykLogin both put int literals, which are boxed to
                    // Integer.
                    switch ((Integer) map.get("loginType")) {
                        case 1000:
                            LogUtil.d("游客登录成功");
                            break;
                        case 1001:
                            LogUtil.d("微信登录成功");
                            break;
                        case 1002:
                            LogUtil.d("手机号登录成功");
                            break;
                        default:
                            break;
                    }
                    LogUtil.d("用户信息：" + NetDataMgr.getInstance().getUserInfoBean());
                }
            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                LogUtil.d("login Throwable:" + t);
            }
        });
    }

    /**
     * 在线反馈
     *
     * @param question
     * @param contact
     */
    public static void postSuggest(String question, String contact) {
        NetApi netApi = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(API_HOST + "/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(NetApi.class);
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("question", question);
        map.put("ver", AppUtils.getAppInfo(MainApplication.getContext()).versionCode);
        map.put("system_version", Build.VERSION.SDK_INT);
        map.put("contact", contact);
        map.put("phone_model", AppUtils.getPhoneModel());
        map.put("token", NetDataMgr.getInstance().getToken());
        map.put("sign", NetWorkUtils.getSign(map));
        netApi.postSuggest(map).enqueue(new Callback<NetBaseBean>() {
            @Override
            public void onResponse(Call<NetBaseBean> call, Response<NetBaseBean> response) {
                // An HTTP error or an empty body shows nothing at all. A body with is_success
                // false shows the server's message instead of the success text.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isIs_success()) {
                        ToastUtils.showToast(MainApplication.getContext().getString(R.string.fkcg));
                        // MessageEvent code 100 is posted only when the feedback succeeds.
                        EventBus.getDefault().post(new MessageEvent(100));
                    } else {
                        ToastUtils.showToast(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<NetBaseBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
            }
        });
    }

    /**
     * 检查更新
     */
    public static void checkUpdate() {
        NetApi netApi = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(API_HOST + "/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(NetApi.class);
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("phoneId", AppUtils.getImei());
        map.put("token", NetDataMgr.getInstance().getToken());
        map.put("sign", NetWorkUtils.getSign(map));
        netApi.checkUpdate(map).enqueue(new Callback<CheckUpdateBean>() {
            @Override
            public void onResponse(Call<CheckUpdateBean> call, Response<CheckUpdateBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LogUtil.d("CheckUpdateBean" + response.body().getData());
                    // The whole reply is kept in a static field, and MessageEvent code 601 is
                    // posted afterwards so that listeners can read it from there.
                    Constants.sCheckUpdateBean = response.body();
                    EventBus.getDefault().post(new MessageEvent(601));
                }
            }

            @Override
            public void onFailure(Call<CheckUpdateBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
            }
        });
    }

    /**
     * 获取验证码
     */
    public static void getCode(String phone) {
        NetApi netApi = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(API_HOST + "/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(NetApi.class);
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("phone", phone);
        map.put("token", NetDataMgr.getInstance().getToken());
        map.put("sign", NetWorkUtils.getSign(map));
        netApi.getCode(map).enqueue(new Callback<CodeBean>() {
            @Override
            public void onResponse(Call<CodeBean> call, Response<CodeBean> response) {
                // The returned code data is stored only when the server reports success. Other
                // outcomes are silent apart from logging on failure.
                if (response.isSuccessful() && response.body() != null && response.body().isIs_success()) {
                    NetDataMgr.getInstance().setCodeBean(response.body().getData());
                    ToastUtils.showToast("发送成功");
                }
            }

            @Override
            public void onFailure(Call<CodeBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
            }
        });
    }

    /**
     * 获取背景列表
     */
    public static void getBgList() {
        NetApi netApi = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(API_HOST + "/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(NetApi.class);
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("token", NetDataMgr.getInstance().getToken());
        map.put("sign", NetWorkUtils.getSign(map));
        netApi.getBgList(map).enqueue(new Callback<DetailBgBean>() {
            @Override
            public void onResponse(Call<DetailBgBean> call, Response<DetailBgBean> response) {
                // Stores the list and posts MessageEvent code 3 only when is_success is true.
                if (response.isSuccessful() && response.body() != null && response.body().isIs_success()) {
                    NetDataMgr.getInstance().setDetailBGBeanList(response.body().getData());
                    EventBus.getDefault().post(new MessageEvent(3));
                    LogUtil.d("背景列表获取成功");
                } else {
                    // Any other outcome, and every failure below, calls this method again straight
                    // away with a freshly built request. There is no delay and no count, so it
                    // keeps retrying until a reply succeeds.
                    NetWorkUtils.getBgList();
                }
            }

            @Override
            public void onFailure(Call<DetailBgBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
                NetWorkUtils.getBgList();
            }
        });
    }

    /**
     * 获取背景音乐列表
     */
    public static void getBgmList() {
        NetApi netApi = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(API_HOST + "/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(NetApi.class);
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("token", NetDataMgr.getInstance().getToken());
        map.put("sign", NetWorkUtils.getSign(map));
        netApi.getBgmList(map).enqueue(new Callback<BgmBean>() {
            @Override
            public void onResponse(Call<BgmBean> call, Response<BgmBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Filled in the same order as the id list, so the flag at index i belongs to
                    // the id at index i.
                    List<Boolean> isUnClock = new ArrayList<>();
                    if (response.body() != null) {
                        // 第一首默认解锁，其余读取本地解锁状态
                        boolean first = true;
                        for (String id : response.body().getData().getList().getZhcn()) {
                            // The first id is always unlocked; every later id reads a saved flag
                            // stored under the id itself and defaults to false. For example, ids
                            // [a, b, c] with only b saved as true give [true, true, false].
                            isUnClock.add(first ? true : SharedPreferencesUtil.getBoolean(id, false));
                            if (first) {
                                first = false;
                            }
                        }
                    }
                    LogUtil.d("背景音乐列表获取成功");
                    // The flags are attached to the stored bean after it is stored, so the list
                    // read back from NetDataMgr is the one that gets them.
                    NetDataMgr.getInstance().setBacklogBgmBean(response.body());
                    NetDataMgr.getInstance().getBacklogBgmBean().getData().getList().setIsUnClock(isUnClock);
                } else {
                    NetWorkUtils.getBgmList();
                }
            }

            @Override
            public void onFailure(Call<BgmBean> call, Throwable t) {
                LogUtil.d("Throwable:" + t);
                NetWorkUtils.getBgmList();
            }
        });
    }

    /**
     * 获取字体列表
     */
    public static void getTTFList() {
        NetApi netApi = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(API_HOST + "/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(NetApi.class);
        // Declared with String values, which getSign accepts because its parameter is a raw Map.
        Map<String, String> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        map.put("token", NetDataMgr.getInstance().getToken());
        map.put("sign", NetWorkUtils.getSign(map));
        netApi.getTTFList(map).enqueue(new Callback<TTFEntity>() {
            @Override
            public void onResponse(Call<TTFEntity> call, Response<TTFEntity> response) {
                // Only a failed call retries. A reply that is not successful, or that has no data,
                // ends without storing anything and without a retry.
                if (response.isSuccessful() && response.body().getData() != null) {
                    Log.i("getTTFList", "成功");
                    NetDataMgr.getInstance().setTTFEntities(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<TTFEntity> call, Throwable t) {
                Log.e("getTTFList fail", String.valueOf(t.getMessage()));
                // 加载失败，1s后重新加载
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NetWorkUtils.getTTFList();
                    }
                }, 1000);
            }
        });
    }

    /**
     * 下载字体
     *
     * @param url
     * @param downloadTTFListener
     */
    public static void downloadTTF(String url, final String path, final DownloadTTFListener downloadTTFListener) {
        // No client or converter is set, so the default OkHttpClient and Retrofit's built-in
        // ResponseBody handling are used. Each call creates its own single-thread executor, so the
        // callback and the disk write run off the main thread; the callback shuts it down.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The base URL must end in "/ttf/" because the path passed to downloadFile is relative to
        // it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CDN_HOST + "/ttf/")
                .callbackExecutor(executor)
                .build();
        NetApi netApi = retrofit.create(NetApi.class);
        Call<ResponseBody> call = netApi.downloadFile(url.substring(url.indexOf("/ttf/") + "/ttf/".length()));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // shutdown lets the running callback finish while refusing new tasks, so the disk
                // write below still completes on this thread.
                executor.shutdown();
                FileUtils.writeResponseToDisk(path, response, downloadTTFListener);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                executor.shutdown();
                // A failed call passes the Throwable's text to the listener, and
                // writeResponseToDisk is never reached in that case.
                downloadTTFListener.fail(String.valueOf(t));
            }
        });
    }

    /**
     * 获取广告信息
     */
    public static void getGoogleAdInfo() {
        NetApi netApi = new Retrofit.Builder()
                .client(Constants.OkHttpClient)
                .baseUrl(API_HOST + "/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(NetApi.class);
        Map<String, Object> map = new HashMap<>();
        // app_version carries the installed app's version code, and version carries the API
        // version; both are covered by the sign.
        map.put("app_version", AppUtils.getVersionCode(MainApplication.getContext()));
        map.put("version", Constants.API_Version);
        map.put("token", NetDataMgr.getInstance().getToken());
        map.put("test", "0");
        map.put("sign", NetWorkUtils.getSign(map));
        netApi.getGoogleAdInfo(map).enqueue(new Callback<AdInfoBean>() {
            @Override
            public void onResponse(Call<AdInfoBean> call, Response<AdInfoBean> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isIs_success() && response.body().getData() != null) {
                    // The show-ad flag is set before the info is stored, and both happen only when
                    // the reply succeeds and carries data.
                    GoogleAdUtil.getInstance().setShowAd(response.body().getData().isIs_show_ad());
                    NetDataMgr.getInstance().setAdInfo(response.body().getData());
                    LogUtil.i("广告信息加载完成");
                }
                // Whether to retry depends on stored ad info rather than on this reply. An
                // unsuccessful reply that comes after an earlier success keeps the old info and
                // does not retry, while every reply before the first success schedules another
                // attempt in 1000 ms.
                if (NetDataMgr.getInstance().getAdInfo() == null) {
                    LogUtil.i("广告信息为空，1s后重新加载");
                    // 加载失败，1s后重新加载
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NetWorkUtils.getGoogleAdInfo();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(Call<AdInfoBean> call, Throwable t) {
                // 加载失败，1s后重新加载
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NetWorkUtils.getGoogleAdInfo();
                    }
                }, 1000);
            }
        });
    }

    public static void recoverPay(boolean isRestore) {
    }

    public static void googlePay(String orderId, String productId, String purchaseToken, int restore, boolean isTest) {
    }
}
