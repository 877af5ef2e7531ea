/*
 * Holds the remote settings in private fields behind accessors that store and return values
 * unchanged, with no checks. An absent setting therefore reads as Java's default: null for text,
 * false for flags and 0 for versionCode. Ad ids come in pairs, and a getter named Backup returns
 * the Alt field of its pair, not a third value. Two getters are named differently from their
 * fields: isForceUpdate reads versionForceUpdate, and getRewardedAdId reads rewardAdId.
 */
package model;

/**
 * The remote config: ad unit ids (a main and an alternate id each; the alternate is read back as
 * the backup), version and update fields, the privacy URL and the external APIs. Stored as JSON.
 */
public class AdConfig {
    private String adAppId;
    private String privacyUrl;
    private String bannerAdId;
    private String bannerAdIdAlt;
    private String interstitialAdId;
    private String interstitialAdIdAlt;
    private String rewardAdId;
    private String rewardAdIdAlt;
    private String appOpenAdId;
    private String appOpenAdIdAlt;
    private String nativeAdId;
    private String nativeAdIdAlt;
    private boolean versionCheck;
    private int versionCode;
    private String versionName;
    private String versionDownloadUrl;
    private boolean versionForceUpdate;
    private boolean appSuspended;
    private String versionUpdateMsg;
    private String externalPrimaryApi;
    private String externalThirdApi;
    private String updateImageDownloadUrl;

    public String getAdAppId() {
        return adAppId;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setBannerAdId(String bannerAdId) {
        this.bannerAdId = bannerAdId;
    }

    public void setBannerAdIdAlt(String bannerAdIdAlt) {
        this.bannerAdIdAlt = bannerAdIdAlt;
    }

    public String getInterstitialAdId() {
        return interstitialAdId;
    }

    public void setInterstitialAdId(String interstitialAdId) {
        this.interstitialAdId = interstitialAdId;
    }

    /**
     * Returns interstitialAdIdAlt, which stays null until setInterstitialAdIdAlt is called.
     */
    public String getInterstitialAdIdBackup() {
        return interstitialAdIdAlt;
    }

    public void setInterstitialAdIdAlt(String interstitialAdIdAlt) {
        this.interstitialAdIdAlt = interstitialAdIdAlt;
    }

    /**
     * Reads the field rewardAdId, so a change to the field name must be carried over to this
     * getter by hand.
     */
    public String getRewardedAdId() {
        return rewardAdId;
    }

    public void setRewardAdId(String rewardAdId) {
        this.rewardAdId = rewardAdId;
    }

    public void setRewardAdIdAlt(String rewardAdIdAlt) {
        this.rewardAdIdAlt = rewardAdIdAlt;
    }

    public String getAppOpenAdId() {
        return appOpenAdId;
    }

    public void setAppOpenAdId(String appOpenAdId) {
        this.appOpenAdId = appOpenAdId;
    }

    /**
     * Returns appOpenAdIdAlt, which is null until its setter runs.
     */
    public String getAppOpenAdIdBackup() {
        return appOpenAdIdAlt;
    }

    public void setAppOpenAdIdAlt(String appOpenAdIdAlt) {
        this.appOpenAdIdAlt = appOpenAdIdAlt;
    }

    public String getNativeAdId() {
        return nativeAdId;
    }

    public void setNativeAdId(String nativeAdId) {
        this.nativeAdId = nativeAdId;
    }

    /**
     * Returns nativeAdIdAlt, which is null until setNativeAdIdAlt is called.
     */
    public String getNativeAdIdBackup() {
        return nativeAdIdAlt;
    }

    public void setNativeAdIdAlt(String nativeAdIdAlt) {
        this.nativeAdIdAlt = nativeAdIdAlt;
    }

    /**
     * False until set, so any code that checks versionCheck skips the version check by default.
     */
    public boolean isVersionCheck() {
        return versionCheck;
    }

    public void setVersionCheck(boolean versionCheck) {
        this.versionCheck = versionCheck;
    }

    /**
     * Starts at 0 when the config does not supply it. It is a plain int with no range check.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionDownloadUrl() {
        return versionDownloadUrl;
    }

    public void setVersionDownloadUrl(String versionDownloadUrl) {
        this.versionDownloadUrl = versionDownloadUrl;
    }

    /**
     * Reads the flag stored by setVersionForceUpdate, which is false when never set.
     */
    public boolean isForceUpdate() {
        return versionForceUpdate;
    }

    public void setVersionForceUpdate(boolean versionForceUpdate) {
        this.versionForceUpdate = versionForceUpdate;
    }

    /**
     * False until setAppSuspended(true) is called. No other method here changes it.
     */
    public boolean isAppSuspended() {
        return appSuspended;
    }

    public void setAppSuspended(boolean appSuspended) {
        this.appSuspended = appSuspended;
    }

    public String getVersionUpdateMsg() {
        return versionUpdateMsg;
    }

    public void setVersionUpdateMsg(String versionUpdateMsg) {
        this.versionUpdateMsg = versionUpdateMsg;
    }

    public void setExternalPrimaryApi(String externalPrimaryApi) {
        this.externalPrimaryApi = externalPrimaryApi;
    }

    /**
     * Returns the stored value unchanged: null until setExternalThirdApi is called, and not
     * checked or trimmed.
     */
    public String getExternalThirdApi() {
        return externalThirdApi;
    }

    public void setExternalThirdApi(String externalThirdApi) {
        this.externalThirdApi = externalThirdApi;
    }

    public void setUpdateImageDownloadUrl(String updateImageDownloadUrl) {
        this.updateImageDownloadUrl = updateImageDownloadUrl;
    }
}
