package se.melrarel.seedguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class crops {

	private String guidCrops;
	private String strName;
    private ArrayList<varieties> arrVarieties = new ArrayList<varieties>();

	public crops() {
		
	}

    public String getGuidCrops() {
        return guidCrops;
    }

    public void setGuidCrops(String guidCrops) {
        this.guidCrops = guidCrops;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public ArrayList<varieties> getArrVarieties() {
        return arrVarieties;
    }

    public void setArrVarieties(ArrayList<varieties> arrVarieties) {
        this.arrVarieties = arrVarieties;
    }

    /**
     * Returns the crop whose GUID equals passCrop, making sure it holds varieties for the area,
     * year and language in the default preferences. Varieties are downloaded and appended to that
     * crop's own list only when none already there matches all three. It is null when no crop in
     * the list has that GUID.
     */
    public static crops getCrop(String passCrop, ArrayList<crops> newcrops, Context context){
        JSONObject json2;
        crops crop = null;
        varieties var;
        Boolean boolGotIt = false;

        //Settings - load
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        //prefs
        String strLoadAreaGUID = prefs.getString("area", "29af9ab4-f8c5-4adb-9a84-4598e58adc18");
        // Unset keys fall back to these defaults for both the cache check and the request.
        String strLoadYearGUID = prefs.getString("year", "308e55a6-00f2-4147-96cc-b9449a445b4c");
        String strLoadLangGUID = prefs.getString("language", "en");

        for (int i=0; i<newcrops.size();i++){
            if (newcrops.get(i).getGuidCrops().equals(passCrop)){
                crop = newcrops.get(i);
                if (!crop.getArrVarieties().isEmpty()){
                    // check to see if we have the variety that we need
                    ArrayList<varieties> arrCheckv = crop.getArrVarieties();
                    for (int j=0; j<arrCheckv.size();j++){
                        var = arrCheckv.get(j);
                        // A variety counts only if area, year and language all match. The same
                        // area and year in another language still triggers a download.
                        if (var.getGuidArea().equals(strLoadAreaGUID)){
                            if (var.getGuidYear().equals(strLoadYearGUID)){
                                if (var.getStrLang().equals(strLoadLangGUID)) {
                                    boolGotIt = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Only the first crop with a matching GUID is examined.
                break;
            }

        }
        if (!boolGotIt && crop != null) {
            Log.d("blaha", "http://api.example/AppProxy/Default.aspx?crop=" + passCrop + "&lang=" + strLoadLangGUID + "&area=" + strLoadAreaGUID + "&year=" + strLoadYearGUID + "&noparameters=y");
            json2 = JSONfunctions.getJSONfromURL(context, "http://api.example/AppProxy/Default.aspx?crop=" + passCrop + "&lang=" + strLoadLangGUID + "&area=" + strLoadAreaGUID + "&year=" + strLoadYearGUID + "&noparameters=y");
            // A failed request gives null: the crop is returned as it was.
            if (json2 == null) {
                return crop;
            }
            try {
                JSONArray jArr = json2.getJSONArray("varieties");
                // Added only once the whole answer is read, so a bad entry leaves no part of it.
                ArrayList<varieties> arrNew = new ArrayList<varieties>();
                for (int b = 0; b < jArr.length(); b++) {
                    JSONObject json_data2 = jArr.getJSONObject(b);
                    var = new varieties();
                    var.setStrName(json_data2.getString("name"));
                    var.setGuidVarieties(json_data2.getString("guid"));
                    var.setStrDescription(json_data2.getString("description"));
                    var.setStrIsReference(json_data2.getString("isreference"));
                    // Each downloaded variety is tagged with the settings used, so a later call
                    // with the same preferences finds it here and skips the request.
                    var.setStrLang(strLoadLangGUID);
                    var.setGuidYear(strLoadYearGUID);
                    var.setGuidArea(strLoadAreaGUID);

                    arrNew.add(var);
                }
                crop.arrVarieties.addAll(arrNew);
                return crop;
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }
        return crop;
    }
}
