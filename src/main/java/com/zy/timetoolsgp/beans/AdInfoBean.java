package com.zy.timetoolsgp.beans;

import java.util.List;

/**
 * Ad settings, from ApiBg/getGoogleAdInfoTwo or from the bundled ad_info.json.
 */
public class AdInfoBean extends NetBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean is_show_ad;
        /**
         * Ad unit ids; each list is tried in turn when a load fails. Any list may be missing.
         */
        private List<String> reward_id;
        private List<String> interstitial_id;
        private List<String> splash_id;

        public boolean isIs_show_ad() {
            return is_show_ad;
        }

        public List<String> getReward_id() {
            return reward_id;
        }

        public List<String> getInterstitial_id() {
            return interstitial_id;
        }

        public List<String> getSplash_id() {
            return splash_id;
        }
    }
}
