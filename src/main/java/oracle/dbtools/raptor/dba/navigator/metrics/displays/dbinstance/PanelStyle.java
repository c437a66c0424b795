/*
 * Maps each panel role to the CSS style-class name that the dashboard panels add to their nodes.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

public enum PanelStyle
   {

    CONTAINER                        ( "container-panel"),
    CONTENT                          ( "content-panel"),
    DISPLAY                          ( "display-panel"),
    DISPLAY_CONTAINER                ( "display-container-panel"),
    SESSION                          ( "session-panel"),
    WAIT                             ( "wait-panel");

    /**
     * Holds the CSS class string for each constant; it is fixed per constant.
     */
    private final String     styleClass;

    private PanelStyle( String styleClass)
       {
        
        this.styleClass = styleClass;

       }

    /**
     * Returns the CSS class, not the constant name. For example, CONTENT yields "content-panel".
     */
    @Override
    public String toString()
       {

        return styleClass;

       }

   }
