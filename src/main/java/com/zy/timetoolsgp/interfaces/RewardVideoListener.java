package com.zy.timetoolsgp.interfaces;

/**
 * Reports whether the reward video was watched far enough to earn the reward.
 */
public interface RewardVideoListener {
    /**
     * 是否获得奖励
     *
     * @param isAward true:获得广告奖励 false：广告视频未看完 没得到奖励
     */
    void getAward(boolean isAward);
}
