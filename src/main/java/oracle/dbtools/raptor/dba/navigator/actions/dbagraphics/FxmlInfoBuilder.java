package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

/**
 * All three settings are required, as asserted by FxmlInfo.
 */
public class FxmlInfoBuilder {

    String fxmlFile;
    String resourceBundle;
    ClassLoader classLoader;
    
    protected FxmlInfoBuilder() {
        
    }
    
    public static FxmlInfoBuilder create() {
        return new FxmlInfoBuilder();
    }
    
    /**
     * The resource name of the FXML file, looked up through the class loader.
     */
    public FxmlInfoBuilder fxmlFile(String fileName) {
        fxmlFile = fileName;
        return this;
    }
    
    /**
     * The resource bundle is loaded for {@link java.util.Locale#getDefault()}.
     */
    public FxmlInfoBuilder resourceBundle(String baseName) {
        resourceBundle = baseName;
        return this;
    }
    
    public FxmlInfoBuilder classLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
        return this;
    }
    
    /**
     * Every call loads the FXML again and returns a new UI and controller.
     */
    public FxmlInfo build() {        
        return new FxmlInfo(fxmlFile, resourceBundle, classLoader);
    }
}
