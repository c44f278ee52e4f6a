/*
 * Stores each user value under its own key in one private preferences file, looking the file up
 * again on every call. Setters use apply(), so a new value is visible to later getters in the same
 * process at once and reaches disk in the background. Almost every value is a string. The two
 * image lists are kept as JSON text and the sent message count as an int. reduceSwipeCount pairs a
 * getter with a setter to lower the stored like counters.
 */
package com.app.tindo.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The signed-in user's values, kept in SharedPreferences. The context is read only inside each
 * call, because activities create this in a field initialiser, before they have a base context.
 */
public class AppSettings {
    private final Context context;

    public AppSettings(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        // Every AppSettings instance opens the same named file, so a value written through one
        // instance is read by all others.
        return context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    public String getAboutUs() {
        return prefs().getString("AboutUs", "");
    }

    public void setAboutUs(String value) {
        prefs().edit().putString("AboutUs", value).apply();
    }

    public String getAccessToken() {
        return prefs().getString("AccessToken", "");
    }

    public void setAccessToken(String value) {
        // apply() returns before the write reaches disk, and the new token is readable from
        // preferences right away.
        prefs().edit().putString("AccessToken", value).apply();
    }

    public String getAge() {
        return prefs().getString("Age", "");
    }

    public void setAge(String value) {
        prefs().edit().putString("Age", value).apply();
    }

    public String getCompany() {
        return prefs().getString("Company", "");
    }

    public void setCompany(String value) {
        prefs().edit().putString("Company", value).apply();
    }

    public String getCollege() {
        return prefs().getString("College", "");
    }

    public void setCollege(String value) {
        prefs().edit().putString("College", value).apply();
    }

    public String getDefaultCountry() {
        return prefs().getString("DefaultCountry", "");
    }

    public void setDefaultCountry(String value) {
        prefs().edit().putString("DefaultCountry", value).apply();
    }

    public String getFbDetails() {
        return prefs().getString("FbDetails", "");
    }

    public void setFbDetails(String value) {
        prefs().edit().putString("FbDetails", value).apply();
    }

    public String getFireBaseToken() {
        return prefs().getString("FireBaseToken", "");
    }

    public void setFireBaseToken(String value) {
        prefs().edit().putString("FireBaseToken", value).apply();
    }

    public String getImageValue() {
        return prefs().getString("ImageValue", "");
    }

    public void setImageValue(String value) {
        prefs().edit().putString("ImageValue", value).apply();
    }

    public String getImagePath() {
        return prefs().getString("ImagePath", "");
    }

    public void setImagePath(String value) {
        prefs().edit().putString("ImagePath", value).apply();
    }

    public String getIsInstagramConnected() {
        return prefs().getString("IsInstagramConnected", "");
    }

    public void setIsInstagramConnected(String value) {
        prefs().edit().putString("IsInstagramConnected", value).apply();
    }

    public String getIsLogged() {
        return prefs().getString("IsLogged", "");
    }

    public void setIsLogged(String value) {
        prefs().edit().putString("IsLogged", value).apply();
    }

    public String getJobTitle() {
        return prefs().getString("JobTitle", "");
    }

    public void setJobTitle(String value) {
        prefs().edit().putString("JobTitle", value).apply();
    }

    /**
     * Unlike most keys this defaults to "0", so reduceSwipeCount can parse it before any value has
     * been stored.
     */
    public String getLikesRemaing() {
        return prefs().getString("LikesRemaing", "0");
    }

    public void setLikesRemaing(String value) {
        prefs().edit().putString("LikesRemaing", value).apply();
    }

    /**
     * Defaults to "0" for the same reason as the likes counter.
     */
    public String getSuperlikesRemaing() {
        return prefs().getString("SuperlikesRemaing", "0");
    }

    public void setSuperlikesRemaing(String value) {
        prefs().edit().putString("SuperlikesRemaing", value).apply();
    }

    public String getLoginType() {
        return prefs().getString("LoginType", "");
    }

    public void setLoginType(String value) {
        prefs().edit().putString("LoginType", value).apply();
    }

    public String getSelectedRole() {
        return prefs().getString("SelectedRole", "");
    }

    public void setSelectedRole(String value) {
        prefs().edit().putString("SelectedRole", value).apply();
    }

    public String getUserId() {
        return prefs().getString("UserId", "");
    }

    public void setUserId(String value) {
        prefs().edit().putString("UserId", value).apply();
    }

    public String getUserImageUrl() {
        return prefs().getString("UserImageUrl", "");
    }

    public void setUserImageUrl(String value) {
        prefs().edit().putString("UserImageUrl", value).apply();
    }

    public String getUserName() {
        return prefs().getString("UserName", "");
    }

    public void setUserName(String value) {
        prefs().edit().putString("UserName", value).apply();
    }

    public String getUserType() {
        return prefs().getString("UserType", "");
    }

    public void setUserType(String value) {
        prefs().edit().putString("UserType", value).apply();
    }

    public String getGender() {
        return prefs().getString("Gender", "");
    }

    public void setGender(String value) {
        prefs().edit().putString("Gender", value).apply();
    }

    public String getInstagramId() {
        return prefs().getString("InstagramId", "");
    }

    public void setInstagramId(String value) {
        prefs().edit().putString("InstagramId", value).apply();
    }

    public String getInstagramName() {
        return prefs().getString("InstagramName", "");
    }

    public void setInstagramName(String value) {
        prefs().edit().putString("InstagramName", value).apply();
    }

    public String getInstagramToken() {
        return prefs().getString("InstagramToken", "");
    }

    public void setInstagramToken(String value) {
        prefs().edit().putString("InstagramToken", value).apply();
    }

    public String getMobileNumber() {
        return prefs().getString("MobileNumber", "");
    }

    public void setMobileNumber(String value) {
        prefs().edit().putString("MobileNumber", value).apply();
    }

    public String getPreferredCountries() {
        return prefs().getString("PreferredCountries", "");
    }

    public void setPreferredCountries(String value) {
        prefs().edit().putString("PreferredCountries", value).apply();
    }

    public String getShowAge() {
        return prefs().getString("ShowAge", "");
    }

    public void setShowAge(String value) {
        prefs().edit().putString("ShowAge", value).apply();
    }

    public String getShowDistance() {
        return prefs().getString("ShowDistance", "");
    }

    public void setShowDistance(String value) {
        prefs().edit().putString("ShowDistance", value).apply();
    }

    public String getTotalCount() {
        return prefs().getString("TotalCount", "");
    }

    public void setTotalCount(String value) {
        prefs().edit().putString("TotalCount", value).apply();
    }

    /**
     * Text that is not a valid JSON array gives an empty array instead of an exception; a missing
     * key parses as an empty array.
     */
    public JSONArray getImagesArray() {
        try {
            return new JSONArray(prefs().getString("ImagesArray", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void setImagesArray(JSONArray value) {
        // Null is stored as an empty array, so the getter always gets parseable text back for it.
        prefs().edit().putString("ImagesArray", value == null ? "[]" : value.toString()).apply();
    }

    /**
     * Unlike getImagesArray, invalid stored text here throws JSONException to the caller.
     */
    public JSONArray getInstaGramPhotos() throws JSONException {
        return new JSONArray(prefs().getString("InstaGramPhotos", "[]"));
    }

    public void setInstaGramPhotos(JSONArray value) {
        prefs().edit().putString("InstaGramPhotos", value.toString()).apply();
    }

    public int getSentMsgCount() {
        return prefs().getInt("SentMsgCount", 0);
    }

    public void setSentMsgCount(int value) {
        // Stored with putInt, so this key must always be read with getInt; getString on it would
        // throw ClassCastException.
        prefs().edit().putInt("SentMsgCount", value).apply();
    }

    /**
     * "like" takes one from the likes left and "superlike" one from the superlikes left; neither
     * goes below 0.
     */
    public void reduceSwipeCount(String type) {
        // Matching ignores case, so "Like" and "LIKE" count too; any other type changes nothing.
        if (type.equalsIgnoreCase("like")) {
            // Read, parse, subtract and store are separate steps: a stored "3" becomes "2" and a
            // stored "0" stays "0". Stored text that is not a whole number makes Integer.parseInt
            // throw NumberFormatException.
            setLikesRemaing(String.valueOf(Math.max(0, Integer.parseInt(getLikesRemaing()) - 1)));
        } else if (type.equalsIgnoreCase("superlike")) {
            setSuperlikesRemaing(String.valueOf(Math.max(0, Integer.parseInt(getSuperlikesRemaing()) - 1)));
        }
    }
}
