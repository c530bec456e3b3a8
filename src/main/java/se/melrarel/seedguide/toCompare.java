/*
 * Pairs a variety GUID with a year GUID and an area GUID, all null until their setters run.
 */
package se.melrarel.seedguide;

/**
 * No equals or hashCode is defined, so two instances holding the same three GUIDs count as
 * different in lists and sets.
 */
public class toCompare {
    private String strVarietiesGuid;
    private String strYearGuid;
    private String strAreaGuid;

    public toCompare(){
        
    }

    public String getStrVarietiesGuid() {
        return strVarietiesGuid;
    }

    public void setStrVarietiesGuid(String strVarietiesGuid) {
        this.strVarietiesGuid = strVarietiesGuid;
    }

    public String getStrYearGuid() {
        return strYearGuid;
    }

    public void setStrYearGuid(String strYearGuid) {
        this.strYearGuid = strYearGuid;
    }

    public String getStrAreaGuid() {
        return strAreaGuid;
    }

    public void setStrAreaGuid(String strAreaGuid) {
        this.strAreaGuid = strAreaGuid;
    }
}
