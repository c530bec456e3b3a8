/*
 * Plain data holder for one row of a results table: each field is set through its setter while the
 * data is read, and read back through getters when the rows are built. All values, including the
 * type and the numeric-looking value, are kept as strings, so nothing here parses or checks them.
 */
package se.melrarel.seedguide;

/**
 * One variety's result for one parameter. The type places it in a section: "0" treated, "1"
 * untreated, "2" illness. An empty refvalue means there is no reference value to show.
 */
public class parameters {

    private String guidParameters;
    private String strName;
    private String strType;
    private String strValue;
    private String strRefValue;

    public void setGuidParameters(String guidParameters) {
        this.guidParameters = guidParameters;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrType() {
        return strType;
    }

    public void setStrType(String strType) {
        this.strType = strType;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public String getStrRefValue() {
        return strRefValue;
    }

    public void setStrRefValue(String strRefValue) {
        this.strRefValue = strRefValue;
    }
}
