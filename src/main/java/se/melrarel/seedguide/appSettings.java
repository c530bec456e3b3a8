/*
 * Holds five load settings as plain strings, one each for crop, variety, area, year and language.
 * Each is read and replaced through its own getter and setter, with no checks or links between
 * them.
 */
package se.melrarel.seedguide;

public class appSettings {
    // settings
    private String strLoadCropGUID = "";
    private String strLoadVarietyGUID = "";
    private String strLoadAreaGUID = "";
    private String strLoadYearGUID = "";
    private String strLoadLangGUID = "";

    public appSettings(){
    }

    public String getStrLoadCropGUID() {
        return strLoadCropGUID;
    }

    public void setStrLoadCropGUID(String strLoadCropGUID) {
        this.strLoadCropGUID = strLoadCropGUID;
    }

    public String getStrLoadVarietyGUID() {
        return strLoadVarietyGUID;
    }

    public void setStrLoadVarietyGUID(String strLoadVarietyGUID) {
        this.strLoadVarietyGUID = strLoadVarietyGUID;
    }

    public String getStrLoadAreaGUID() {
        return strLoadAreaGUID;
    }

    public void setStrLoadAreaGUID(String strLoadAreaGUID) {
        this.strLoadAreaGUID = strLoadAreaGUID;
    }

    public String getStrLoadYearGUID() {
        return strLoadYearGUID;
    }

    public void setStrLoadYearGUID(String strLoadYearGUID) {
        this.strLoadYearGUID = strLoadYearGUID;
    }

    public String getStrLoadLangGUID() {
        return strLoadLangGUID;
    }

    public void setStrLoadLangGUID(String strLoadLangGUID) {
        this.strLoadLangGUID = strLoadLangGUID;
    }
}
