/*
 * Keeps data fetched from the server in one shared instance: ad info, API token, subscription SKU
 * details, detail backgrounds, backlog background music, fonts, user and VIP info, invite code and
 * version info. init starts billing and asks for a token. checkData then requests the first item
 * still missing, one per call. Getters return null for unset fields, except the SKU and background
 * lists, which fall back to empty lists.
 */
package com.zy.timetoolsgp.manager;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.beans.AdInfoBean;
import com.zy.timetoolsgp.beans.BgmBean;
import com.zy.timetoolsgp.beans.CheckUpdateBean;
import com.zy.timetoolsgp.beans.CodeBean;
import com.zy.timetoolsgp.beans.DetailBgBean;
import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.beans.UserInfoBean;
import com.zy.timetoolsgp.enums.SubType;
import com.zy.timetoolsgp.google.GooglePayUtil;
import com.zy.timetoolsgp.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class NetDataMgr {

    private static final NetDataMgr sDataMgr = new NetDataMgr();

    // 广告信息
    private AdInfoBean.DataBean mAdInfo = null;

    // token
    private String mToken = "";

    // vip 商品信息
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();

    // detailBG 详情背景
    private List<DetailBgBean.DataBean> mDetailBGBeanList = null;

    // backlog bgm 待办背景
    private BgmBean mBacklogBgmBean = null;

    // ttf entities
    private List<TTFEntity.TTFBean> mTTFEntities = null;

    // userInfoBean  本地用户的基本信息 记录vip信息
    private UserInfoBean.DataBean mUserInfoBean = null;

    // codeBean  邀请码
    private CodeBean.DataBean mCodeBean = null;

    // LastVersionBean  版本信息
    private CheckUpdateBean.DataBean mLastVersionBean = null;

    /**
     * Static; checkData returns early while it is true and only ever assigns false to it.
     */
    private static boolean loadedNetData = false;

    private NetDataMgr() {

    }

    public static NetDataMgr getInstance() {
        return sDataMgr;
    }

    /**
     * Starts the Google Play billing helper with the given activity, then requests an API token.
     */
    public void init(AppCompatActivity context) {
        GooglePayUtil.getInstance().init(context);
        NetWorkUtils.getApiToken();
    }

    public void setAdInfo(AdInfoBean.DataBean adInfoBean) {
        mAdInfo = adInfoBean;
    }

    public AdInfoBean.DataBean getAdInfo() {
        return mAdInfo;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public List<SkuDetails> getSkuDetailsList() {
        if (mSkuDetailsList == null) {
            mSkuDetailsList = new ArrayList<>();
        }
        return mSkuDetailsList;
    }

    public void setSkuDetailsList(List<SkuDetails> skuDetailsList) {
        // A null list is ignored, so the earlier SKU details are kept.
        if (skuDetailsList == null) return;
        mSkuDetailsList = skuDetailsList;
    }

    /**
     * Returns the first SKU whose id contains the type's id as a substring, so list order decides
     * the match when ids overlap; returns null when the list is empty or nothing matches.
     */
    public SkuDetails getSubDetail(SubType type) {
        if (mSkuDetailsList == null || mSkuDetailsList.isEmpty()) return null;
        for (SkuDetails it : mSkuDetailsList) {
            if (it.getSku().contains(type.getId())) return it;
        }
        return null;
    }

    /**
     * Replaces null with an empty list; after that the field is non-null, so checkData no longer
     * requests the background list.
     */
    public List<DetailBgBean.DataBean> getDetailBGBeanList() {
        if (mDetailBGBeanList==null){
            mDetailBGBeanList = new ArrayList<>();
        }
        return mDetailBGBeanList;
    }

    public void setDetailBGBeanList(List<DetailBgBean.DataBean> detailBgBeanList) {
        mDetailBGBeanList = detailBgBeanList;
    }

    public BgmBean getBacklogBgmBean() {
        return mBacklogBgmBean;
    }

    public void setBacklogBgmBean(BgmBean backlogBgmBean) {
        mBacklogBgmBean = backlogBgmBean;
    }

    /**
     * Null until setTTFEntities runs.
     */
    public List<TTFEntity.TTFBean> getTTFEntities() {
        return mTTFEntities;
    }

    /**
     * Rebuilds the list with a built-in default entry first (empty link, local font marker) and
     * the given fonts after it, so server fonts start at index 1; a null argument makes addAll
     * throw NullPointerException.
     */
    public void setTTFEntities(List<TTFEntity.TTFBean> ttfEntities) {
        mTTFEntities = new ArrayList<>();
        TTFEntity.TTFBean ttfBean = new TTFEntity.TTFBean();
        ttfBean.setLink("");
        ttfBean.setOff("R.mipmap.default_font");
        mTTFEntities.add(ttfBean);
        mTTFEntities.addAll(ttfEntities);
    }

    public UserInfoBean.DataBean getUserInfoBean() {
        return mUserInfoBean;
    }

    public void setUserInfoBean(UserInfoBean.DataBean userInfoBean) {
        mUserInfoBean = userInfoBean;
    }

    public CodeBean.DataBean getCodeBean() {
        return mCodeBean;
    }

    public void setCodeBean(CodeBean.DataBean codeBean) {
        mCodeBean = codeBean;
    }

    public CheckUpdateBean.DataBean getLastVersionBean() {
        return mLastVersionBean;
    }

    public void setLastVersionBean(CheckUpdateBean.DataBean lastVersionBean) {
        mLastVersionBean = lastVersionBean;
    }


    /**
     * Does nothing while the app is in the background. Otherwise it requests the first missing
     * item in the order token, background list, backlog background music, and stops after that one
     * request. The next item is asked for only on a later call, once the earlier field has been
     * filled.
     */
    public void checkData() {
        if (MainApplication.appIsBackground()) return;
        if (loadedNetData) return;
        if (TextUtils.isEmpty(mToken)) {
            NetWorkUtils.getApiToken();
            loadedNetData = false;
            return;
        }
        if (mDetailBGBeanList == null) {
            NetWorkUtils.getBgList();
            loadedNetData = false;
            return;
        }
        if (mBacklogBgmBean == null) {
            NetWorkUtils.getBgmList();
            loadedNetData = false;
        }
    }

}
