/*
 * Exposes named values from one shared Parse configuration: per-action point rewards, per-action
 * limits, ad identifiers and update settings. Every getter reads the static parseConfig field,
 * which must be assigned before the first call or the getter throws a NullPointerException.
 */
package com.zendevik.tattoodesign.parse;

import com.parse.ParseConfig;

public class MyParseConfig {
    public static ParseConfig parseConfig;
    /**
     * Reward amounts read by MyParseUser and added to the user's points field.
     */
    public static int getPointUpload(){
        return parseConfig.getInt("pointUpload");
    }
    public static int getPointDownload(){
        return parseConfig.getInt("pointDownload");
    }
    public static int getPointLike(){
        return parseConfig.getInt("pointLike");
    }
    public static int getPointShare(){
        return parseConfig.getInt("pointShare");
    }
    /**
     * MyParseUser compares each limit with a count of the user's records in a date window, and
     * still rewards the action when the count equals the limit.
     */
    public static int getLimitUpload(){
        return parseConfig.getInt("limitUpload");
    }
    public static int getLimitDownload(){
        return parseConfig.getInt("limitDownload");
    }
    public static int getLimitLike(){
        return parseConfig.getInt("limitLike");
    }
    public static int getLimitShare(){
        return parseConfig.getInt("limitShare");
    }
    public static int getLoadMoreFavorit(){
        return parseConfig.getInt("loadMoreFavorit");
    }
    public static String getBannerHome(){
        return parseConfig.getString("banner_home");
    }

    public static String getBannerCategory(){
        return parseConfig.getString("banner_category");
    }

    public static String getBannerSlide(){
        return parseConfig.getString("banner_slide");
    }

    public static String getAppVersionName(){
        return parseConfig.getString("app_version_name");
    }
    public static String getIninterstitialFull(){
        return parseConfig.getString("interstitial_full");
    }
    public static int getInterstitialMinShow(){
        return parseConfig.getInt("interstitial_min_show");
    }
    public static int getCheckUpdateMin(){
        return parseConfig.getInt("check_update_min");
    }
}
