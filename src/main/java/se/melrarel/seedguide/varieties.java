/*
 * Holds one variety's name, GUID, description, reference flag and parameters, plus the area, year
 * and language it was loaded for. crops.getCrop stamps those three from the default preferences
 * when it parses a download. It then matches all three against the current preferences to decide
 * whether to fetch again.
 */
package se.melrarel.seedguide;

import java.util.ArrayList;

public class varieties {

    private String guidVarieties;
    private String strName;
    private String strDescription;
    private String strIsReference;
    /**
     * Each instance gets its own empty list; the setter stores the given list itself, so later
     * changes the caller makes to that list show here.
     */
    private ArrayList<parameters> arrParameters = new ArrayList<parameters>();
    /**
     * crops.getCrop compares this with equals, as it does guidArea and strLang, so a variety left
     * with any of them null can throw there.
     */
    private String guidYear;
    private boolean selected;
    private String guidArea;
    private String strLang;

    public String getStrLang() {
        return strLang;
    }

    public void setStrLang(String strLang) {
        this.strLang = strLang;
    }

    public String getGuidVarieties() {
        return guidVarieties;
    }

    public void setGuidVarieties(String guidVarieties) {
        this.guidVarieties = guidVarieties;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrDescription() {
        return strDescription;
    }

    public void setStrDescription(String strDescription) {
        this.strDescription = strDescription;
    }

    public String getStrIsReference() {
        return strIsReference;
    }

    public void setStrIsReference(String strIsReference) {
        this.strIsReference = strIsReference;
    }

    public String getGuidYear() {
        return guidYear;
    }

    public void setGuidYear(String guidYear) {
        this.guidYear = guidYear;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getGuidArea() {
        return guidArea;
    }

    public void setGuidArea(String guidArea) {
        this.guidArea = guidArea;
    }

    public ArrayList<parameters> getArrParameters() {
        return arrParameters;
    }

    public void setArrParameters(ArrayList<parameters> arrParameters) {
        this.arrParameters = arrParameters;
    }
}
