/*
 * Holds three values as a plain mutable holder: a cloud flag, a list of directory names and a
 * timezone version. The constructor sets all three through the setters, and the getters return the
 * stored references as they are.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.util.ArrayList;

public class CredentialsOnTaskReturnType {
    private Boolean _isCloud = false;
    private ArrayList <String>_directories = null;
    private Long _timezoneVersion = null;
    
    public CredentialsOnTaskReturnType(Boolean isCloud, ArrayList <String> directories, Long timezoneVersion) {
        this.setIsCloud(isCloud);
        this.setDirectories(directories);
        this.setTimezoneVersion(timezoneVersion);
    }

    /**
     * The parameter is a primitive boolean, so a null Boolean passed to the constructor throws
     * NullPointerException when it is unboxed.
     */
    public void setIsCloud(boolean isCloud) {
        this._isCloud = isCloud;
    }

    public Boolean isIsCloud() {
        return _isCloud;
    }

    public void setDirectories(ArrayList <String> directories) {
        this._directories = directories;
    }

    public ArrayList <String> getDirectories() {
        return _directories;
    }

    public void setTimezoneVersion(Long timezoneVersion) {
        this._timezoneVersion = timezoneVersion;
    }

    public Long getTimezoneVersion() {
        return _timezoneVersion;
    }
}
