/*
 * Wraps one SharedPreferences file, app_prefs, with a typed getter and setter per setting: account
 * and profile, premium and promo state, prompts and audio, reminder times, water and step goals,
 * and food filters. Every getter passes a fixed default, so a key never written yields that
 * default rather than null, and every setter writes one key through its own editor with apply(),
 * which updates memory at once and saves to disk in the background. Android hands out one shared
 * object per file name, so a value set through one Prefs instance is read back through any other.
 */
package com.fenraria.thirtydayabchallengefree.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the signed-in user's profile, kept in one SharedPreferences file.
 * Java, so that callers can use both property syntax and explicit getX()/isX()/setX() calls,
 * and get platform types. Each member reads and writes one key of the same name.
 */
public class Prefs {
    /**
     * Fetched once in the constructor; every accessor below reads or writes through it.
     */
    private final SharedPreferences sp;

    /** Written by SignUpActivity as a field; setISUserNmEnterForCommunity stores it. */
    public String ISUserNmEnterForCommunity;

    public Prefs(Context context) {
        sp = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // A snapshot taken at construction, so a later write through another Prefs instance does
        // not show in this field.
        ISUserNmEnterForCommunity = str("ISUserNmEnterForCommunity", "");
    }

    /**
     * Helpers for the three value types; each put opens and applies its own editor, so setting
     * several keys in a row queues one asynchronous commit per key rather than one for all.
     */
    private String str(String key, String def) { return sp.getString(key, def); }
    private void put(String key, String value) { sp.edit().putString(key, value).apply(); }
    private boolean bool(String key, boolean def) { return sp.getBoolean(key, def); }
    private void put(String key, boolean value) { sp.edit().putBoolean(key, value).apply(); }
    private int num(String key, int def) { return sp.getInt(key, def); }
    private void put(String key, int value) { sp.edit().putInt(key, value).apply(); }

    // Account and profile
    public boolean isLoggedIn() { return bool("isLoggedIn", false); }
    /**
     * isLoggedIn reads false until setLoggedIn(true) is called.
     */
    public void setLoggedIn(boolean v) { put("isLoggedIn", v); }
    /**
     * Unlike most flags in this group this one defaults to true, so it reads true until set to
     * false.
     */
    public boolean isFristTimeLogin() { return bool("isFristTimeLogin", true); }
    public void setFristTimeLogin(boolean v) { put("isFristTimeLogin", v); }
    /**
     * Profile texts default to the empty string, so a value never saved can be told apart with
     * isEmpty().
     */
    public String getUsername() { return str("username", ""); }
    public void setUsername(String v) { put("username", v); }
    public String getEmail() { return str("email", ""); }
    public void setEmail(String v) { put("email", v); }
    public String getPassword() { return str("password", ""); }
    public void setPassword(String v) { put("password", v); }
    public String getProfileImageUrl() { return str("profileImageUrl", ""); }
    public void setProfileImageUrl(String v) { put("profileImageUrl", v); }
    public String getGender() { return str("gender", ""); }
    public void setGender(String v) { put("gender", v); }
    public String getUserId() { return str("userId", ""); }
    public void setUserId(String v) { put("userId", v); }
    /**
     * Writes the public field and the stored key together, keeping this instance's field in step
     * with storage.
     */
    public void setISUserNmEnterForCommunity(String v) {
        ISUserNmEnterForCommunity = v;
        put("ISUserNmEnterForCommunity", v);
    }
    public String getBirthDate() { return str("birthDate", ""); }
    public void setBirthDate(String v) { put("birthDate", v); }
    /**
     * Height and weight are kept as text rather than numbers, so callers parse them.
     */
    public String getHeight() { return str("height", ""); }
    public void setHeight(String v) { put("height", v); }
    public String getUseUnit() { return str("useUnit", ""); }
    public void setUseUnit(String v) { put("useUnit", v); }
    public String getFitnessGoal() { return str("fitnessGoal", ""); }
    public void setFitnessGoal(String v) { put("fitnessGoal", v); }
    public String getWeight() { return str("weight", ""); }
    public void setWeight(String v) { put("weight", v); }
    /** "matrix", "imperial" or "" when not chosen yet. */
    public String getWeightType() { return str("weightType", ""); }
    public void setWeightType(String v) { put("weightType", v); }
    /** Under_weight, Normal_weight, Over_weight, Obesity_1, Obesity_2; "" when unknown. */
    public String getBMILevel() { return str("bmiLevel", ""); }
    public void setBMILevel(String v) { put("bmiLevel", v); }

    // Premium, subscription, promo
    public boolean isPurchase() { return bool("purchase", false); }
    /**
     * Reads the same purchase key as isPurchase, so Kotlin's purchase property and the
     * isPurchase() call agree; setPurchase writes that key.
     */
    public boolean getPurchase() { return isPurchase(); }
    public void setPurchase(boolean v) { put("purchase", v); }
    public boolean getSubscriptionOnce() { return bool("subscriptionOnce", false); }
    public void setSubscriptionOnce(boolean v) { put("subscriptionOnce", v); }
    public boolean isPromo() { return bool("isPromo", false); }
    public void setPromo(boolean v) { put("isPromo", v); }
    /**
     * Stored as a long, not an int; reads 0 when never written.
     */
    public long getPromoExpiryDate() { return sp.getLong("promoExpiryDate", 0L); }
    public void setPromoExpiryDate(long v) { sp.edit().putLong("promoExpiryDate", v).apply(); }
    public String getSubscriptiontype() { return str("subscriptiontype", ""); }
    public boolean getKochava_sub_cancel() { return bool("kochava_sub_cancel", false); }
    public void setKochava_sub_cancel(boolean v) { put("kochava_sub_cancel", v); }
    /**
     * Defaults to true, unlike the other flags in this group, which default to false.
     */
    public boolean getSubdontShow() { return bool("subdontShow", true); }
    public void setSubdontShow(boolean v) { put("subdontShow", v); }
    public boolean getWeightUnitAttempt() { return bool("weightUnitAttempt", false); }
    public void setWeightUnitAttempt(boolean v) { put("weightUnitAttempt", v); }
    public boolean getFoodAttempt() { return bool("foodAttempt", false); }
    public void setFoodAttempt(boolean v) { put("foodAttempt", v); }
    /**
     * Meal-plan filters default to the text "Any" rather than empty, like the food filters further
     * down.
     */
    public String getDietTypeMealPlan() { return str("dietTypeMealPlan", "Any"); }
    public void setDietTypeMealPlan(String v) { put("dietTypeMealPlan", v); }
    public String getFitnessGoalMealPlan() { return str("fitnessGoalMealPlan", "Any"); }
    public void setFitnessGoalMealPlan(String v) { put("fitnessGoalMealPlan", v); }

    // Rate prompts, voice and music
    public boolean isRateDialogShowInProgress() { return bool("isRateDialogShowInProgress", true); }
    /**
     * Both rate prompts and the voice guide default to true; music defaults to false.
     */
    public void setRateDialogShowInProgress(boolean v) { put("isRateDialogShowInProgress", v); }
    public boolean isRateDialogShowInShare() { return bool("isRateDialogShowInShare", true); }
    public void setRateDialogShowInShare(boolean v) { put("isRateDialogShowInShare", v); }
    public boolean isVoiceGuideEnable() { return bool("isVoiceGuideEnable", true); }
    public void setVoiceGuideEnable(boolean v) { put("isVoiceGuideEnable", v); }
    public boolean isMusicEnable() { return bool("isMusicEnable", false); }
    public void setMusicEnable(boolean v) { put("isMusicEnable", v); }

    // Reminders
    public boolean isNotificationEnable() { return bool("notificationEnable", false); }
    public void setNotificationEnable(boolean v) { put("notificationEnable", v); }
    /**
     * Stored as an int with default 0, not as a boolean like notificationEnable above.
     */
    public int getNotification() { return num("notification", 0); }
    public void setNotification(int v) { put("notification", v); }
    /**
     * Workout reminder time, default 08:00; WrappedAlarmManager.nextTime turns hour and minute
     * into the next such moment, e.g. at 10:30 the default gives 08:00 tomorrow, while at 07:15 it
     * gives 08:00 today.
     */
    public int getHour() { return num("hour", 8); }
    public void setHour(int v) { put("hour", v); }
    public int getMinute() { return num("minute", 0); }
    public void setMinute(int v) { put("minute", v); }
    public int getTipnotification() { return num("tipnotification", 0); }
    public void setTipnotification(int v) { put("tipnotification", v); }
    /**
     * Tips reminder time, default 09:00, read when scheduling the tipNotify alarm.
     */
    public int getTiphour() { return num("tiphour", 9); }
    public void setTiphour(int v) { put("tiphour", v); }
    public int getTipminute() { return num("tipminute", 0); }
    public void setTipminute(int v) { put("tipminute", v); }
    public boolean getAutostartcheck() { return bool("autostartcheck", true); }
    public void setAutostartcheck(boolean v) { put("autostartcheck", v); }
    public void setNotiTime(String v) { put("notiTime", v); }
    public void setNotiHour(int v) { put("notiHour", v); }
    public void setNotiMin(int v) { put("notiMin", v); }
    public void setTipsNotiTime(String v) { put("tipsNotiTime", v); }

    // Water and steps
    public int getWaternotification() { return num("waternotification", 0); }
    /**
     * WaterAlarmReceiver returns without notifying while this is 0, its default, so water
     * reminders stay silent until a non-zero value is stored.
     */
    public void setWaternotification(int v) { put("waternotification", v); }
    public int getWaterhour() { return num("waterhour", 2); }
    public void setWaterhour(int v) { put("waterhour", v); }
    public int getWaterminute() { return num("waterminute", 0); }
    public void setWaterminute(int v) { put("waterminute", v); }
    /** Bedtime, "HH:mm". */
    public String getStartTime() { return str("startTime", "23:00"); }
    /**
     * Bedtime and wake-up must be texts with hours and minutes around a colon, since
     * WaterAlarmReceiver splits them at the colon and parses both parts as ints; with the
     * defaults, reminders show from 07:00 (420 minutes) up to but not including 23:00 (1380
     * minutes).
     */
    public void setStartTime(String v) { put("startTime", v); }
    /** Wake-up time, "HH:mm". */
    public String getEndTime() { return str("endTime", "07:00"); }
    /**
     * A wake-up later than bedtime makes the window wrap past midnight, e.g. wake 22:00 and bed
     * 06:00 allow 23:30 and 05:00 but not 12:00.
     */
    public void setEndTime(String v) { put("endTime", v); }
    /**
     * Glass count and glass size are stored as numeric texts with defaults 8 and 200, so callers
     * parse them.
     */
    public String getNumberOfGlass() { return str("numberOfGlass", "8"); }
    public void setNumberOfGlass(String v) { put("numberOfGlass", v); }
    public String getAmountOfGlass() { return str("amountOfGlass", "200"); }
    public void setAmountOfGlass(String v) { put("amountOfGlass", v); }
    /** "Liter" or "fl oz". */
    public String getWater_Unit() { return str("water_Unit", "Liter"); }
    public void setWater_Unit(String v) { put("water_Unit", v); }
    /**
     * Four separate flags, each false until set.
     */
    public boolean getShow25() { return bool("show25", false); }
    public void setShow25(boolean v) { put("show25", v); }
    public boolean getShow50() { return bool("show50", false); }
    public void setShow50(boolean v) { put("show50", v); }
    public boolean getShow75() { return bool("show75", false); }
    public void setShow75(boolean v) { put("show75", v); }
    public boolean getShow100() { return bool("show100", false); }
    public void setShow100(boolean v) { put("show100", v); }
    /** Daily step goal as integer text. */
    public String getStepsCount() { return str("stepsCount", "5000"); }
    /**
     * StepService writes this goal into today's walk row on every sensor reading, so a changed
     * goal reaches today's row at the next step event.
     */
    public void setStepsCount(String v) { put("stepsCount", v); }

    // Food filters
    public String getDietType() { return str("dietType", "Any"); }
    /**
     * The food filters and their favourite counterparts all default to "Any", so a filter never
     * chosen reads as "Any" rather than empty.
     */
    public void setDietType(String v) { put("dietType", v); }
    public String getDiet1() { return str("diet1", "Any"); }
    public void setDiet1(String v) { put("diet1", v); }
    public String getPrepareTime() { return str("prepareTime", "Any"); }
    public void setPrepareTime(String v) { put("prepareTime", v); }
    public String getCalories() { return str("calories", "Any"); }
    public void setCalories(String v) { put("calories", v); }
    public String getFavDietType() { return str("favDietType", "Any"); }
    public void setFavDietType(String v) { put("favDietType", v); }
    public String getFavDiet() { return str("favDiet", "Any"); }
    public void setFavDiet(String v) { put("favDiet", v); }
    public String getFavPrepareTime() { return str("favPrepareTime", "Any"); }
    public void setFavPrepareTime(String v) { put("favPrepareTime", v); }
    public String getFavCalories() { return str("favCalories", "Any"); }
    public void setFavCalories(String v) { put("favCalories", v); }
}
