/*
 * A wizard traversal exception that carries a title and a detail text, plus two flags, OSS and
 * full import, that callers can read to tell these cases apart.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump;

import oracle.ide.panels.TraversalException;

public class TraversalExportException extends TraversalException {

    private static final long serialVersionUID = -3584890811743094214L;
    private boolean _isOSS = false;
    private boolean _fullImport = false;
    public boolean isOSS() {
        return _isOSS;
    }
    public void setOSS(boolean b) {
        _isOSS = b;
    }
    public boolean isFullImport() {
        return _fullImport;
    }
    public void setFullImport(boolean b) {
        _fullImport = b;
    }
    /*
     * Title of the exception
     */
    private String _title = "";
    private void setTitle(String title){
        _title = title;
    }
    public String getTitle() {
        return _title;
    }
    /*
     * Detail to be shown
     */
    private String _detail = "";
    private void setDetail(String det){
        _detail = det;
    }
    public String getDetail() {
        return _detail;
    }
    
    /**
     * Simple TraversalException with the message
     * @param detail
     */
    TraversalExportException(String detail, String title) {
        // Derives the flags from the title: "OSS" sets the OSS flag and "FULL IMPORT" sets full
        // import. A null title sets neither.
        super(detail, title);
        if(title != null && title.equals("OSS")){
            setOSS(true);
        }if(title != null && title.equals("FULL IMPORT")){
            setFullImport(true);
        }
        setTitle(title);
        setDetail(detail);
    }

    /**
     * Takes the OSS flag directly, and full import stays false whatever the title is.
     */
    TraversalExportException(String detail, String title, boolean isOSS) {
        super(detail, title);
        setOSS(isOSS);
        setTitle(title);
        setDetail(detail);
    }


}
