/*
 * Holds one favourite as a set of values: a numeric id, a name, an info text, a compare flag, and
 * area and year strings, all set and read through paired accessors with no checks.
 */
package se.melrarel.seedguide;

public class fav {

    // vars
    private long longFavID;
    private String strName;
    private String strInfo;
    /**
     * This is a boxed Boolean, so it is null until setBoolCompare is called, and unboxing it in a
     * condition before then throws NullPointerException.
     */
    private Boolean boolCompare;

    private String strArea;
    private String strYear;
    
    public String getStrYear() {
		return strYear;
	}

	public void setStrYear(String strYear) {
		this.strYear = strYear;
	}

	public String getStrArea() {
		return strArea;
	}

	public void setStrArea(String strArea) {
		this.strArea = strArea;
	}

	public long getLongFavID() {
        return longFavID;
    }

    public void setLongFavID(long longFavID) {
        this.longFavID = longFavID;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrInfo() {
        return strInfo;
    }

    public void setStrInfo(String strInfo) {
        this.strInfo = strInfo;
    }

    public Boolean getBoolCompare() {
        return boolCompare;
    }

    public void setBoolCompare(Boolean boolCompare) {
        this.boolCompare = boolCompare;
    }
}
