/*
 * Caches the congress JSON response in shared preferences and rebuilds it on demand as a Congress
 * object, whose accessors turn epoch-millisecond fields into Dates. storeCongress must have run
 * for getStoredCongress to return anything but null.
 */
package com.obdelor.eurodermexcellence.datamodel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.obdelor.eurodermexcellence.EurodermApplication;

import java.util.Date;

public class CongressManager {

    private static final String PREFS_CONGRESS = "PREFS_CONGRESS";

    public static void storeCongress(String jsonResponse) {
        EurodermApplication.getSharedPreferences().edit().putString(PREFS_CONGRESS, jsonResponse).apply();
    }

    public static Congress getStoredCongress(){
        String congressJson = EurodermApplication.getSharedPreferences().getString(PREFS_CONGRESS, null);
        if(congressJson != null) {
            // Only @Expose fields are read, so any other keys in the stored JSON are ignored.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(congressJson, Congress.class);
        }
        else return null;
    }

    public class Congress{
        @Expose
        private Long generalEvaluationStartDate;
        @Expose
        private Long generalEvaluationEndDate;
        @Expose
        private String generalEvaluationUrl;
        @Expose
        private String evaluationMessage;

        public Date getEvaluationStartDate(){
            // A missing or zero timestamp yields null; a value such as 1000 becomes a Date one
            // second after the epoch.
            if(generalEvaluationStartDate == null || generalEvaluationStartDate == 0) return null;
            else return new Date(generalEvaluationStartDate);
        }

        public Date getEvaluationEndDate(){
            // Same rule as the start date: null or 0 gives null.
            if(generalEvaluationEndDate == null || generalEvaluationEndDate == 0) return null;
            else return new Date(generalEvaluationEndDate);
        }

        public String getEvaluationUrl() {
            return generalEvaluationUrl;
        }

        public String getEvaluationMessage() {
            return evaluationMessage;
        }
    }
}
