package com.fenraria.thirtydayabchallengefree.utility;

import android.content.Context;
import android.util.Log;

import com.fenraria.thirtydayabchallengefree.R;
import com.fenraria.thirtydayabchallengefree.model.WaterDetail;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pushes local values to the signed-in user's Firestore document UserData/<uid> with merge
 * writes. Each write needs a network and a signed-in user; otherwise it is skipped and returns
 * null. Java, so that the getters can also be read in property form.
 */
public class UpdateFirebaseField {
    private static final String TAG = "UpdateFirebaseField";
    private final Context ctx;
    private final Prefs pref;

    public UpdateFirebaseField(Context ctx) {
        this.ctx = ctx;
        this.pref = new Prefs(ctx);
    }

    /** Merges {outer: {key: value, ...}} into UserData/<uid>; null when offline or signed out. */
    private Task<Void> merge(Context context, String outer, Map<String, Object> inner) {
        if (!ConnectionDetector.INSTANCE.isConnectingToInternet(context)) return null;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return null;
        Map<String, Object> doc = new HashMap<>();
        doc.put(outer, inner);
        Task<Void> task = FirebaseFirestore.getInstance().collection("UserData")
                .document(user.getUid()).set(doc, SetOptions.merge());
        task.addOnFailureListener(e -> Log.d(TAG, "write failed", e));
        return task;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Syncs the premium flag to SignUp.paid_user ("YES"/"NO"). */
    public Task<Void> getPremiumVersion() {
        return merge(ctx, "SignUp", map("paid_user", pref.isPurchase() ? "YES" : "NO"));
    }

    /** Pushes the weight unit to SignUp.User_Unit, then records the attempt. */
    public Task<Void> getUnitTypeUpdateWeight() {
        Task<Void> task = merge(ctx, "SignUp", map("User_Unit", pref.getWeightType()));
        if (task != null) task.addOnSuccessListener(v -> pref.setWeightUnitAttempt(true));
        return task;
    }

    /** Pushes the meal-plan diet type and fitness goal, then records the attempt. */
    public void UpdateMealPlan() {
        Task<Void> task = merge(ctx, "SignUp", map("DietType_SignUp", pref.getDietTypeMealPlan(),
                "UltimateFitnessGoal", pref.getFitnessGoalMealPlan()));
        if (task != null) task.addOnSuccessListener(v -> pref.setFoodAttempt(true));
    }

    /** Clears the level's completed days under Workout.<LevelKey>. */
    public void ResetWorkoutFirebase(Context context, String level) {
        int[] names = {R.string.beginnerlevel1, R.string.beginnerlevel2, R.string.intermediatelevel1,
                R.string.intermediatelevel2, R.string.advancelevel1, R.string.advancelevel2};
        String[] keys = {"BeginnerLevel1", "BeginnerLevel2", "IntermediateLevel1",
                "IntermediateLevel2", "AdvanceLevel1", "AdvanceLevel2"};
        for (int i = 0; i < names.length; i++) {
            if (context.getString(names[i]).equalsIgnoreCase(level)) {
                merge(context, "Workout", map(keys[i], new ArrayList<Object>()));
                return;
            }
        }
    }

    /** Writes one day's water record (EveryDayWater, DailyWaterGoal, ...) under Water.<date>. */
    public void WriteWorkoutDetailFirebase(Context context, Map<String, String> data, String date) {
        merge(context, "Water", map(date, new HashMap<>(data)));
    }

    /** The same water record, built from a WaterDetail. */
    public void writeWaterData(WaterDetail wd) {
        Map<String, String> data = new HashMap<>();
        data.put("EveryDayWater", wd.getEveryDayWater());
        data.put("alreadyDrinkGlass", wd.getAlreadyDrinkGlass());
        data.put("DailyWaterGoal", wd.getDailyWaterGoal());
        data.put("WaterQuntity", wd.getWaterQuntity());
        data.put("WaterDate", wd.getWaterDate());
        data.put("WaterMonth", wd.getWaterMonth());
        WriteWorkoutDetailFirebase(ctx, data, wd.getWaterDate());
    }
}
