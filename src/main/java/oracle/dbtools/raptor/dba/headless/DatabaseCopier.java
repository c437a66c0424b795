/*
 * Runs a database copy without a GUI, driven by a CopyDefinition. process picks one of three
 * copier subclasses by copy type and gives it a flag map and an optional log writer.
 * createListModel builds an ExtractListModel holding the source and destination connections,
 * schemas or tablespace, enabled DDL types, and one URL per requested object with its column list
 * and WHERE clause. process then populates that model, reconciles the destination against the
 * source, and starts the copy. The copier must receive the model before any of those three steps
 * run.
 */
package oracle.dbtools.raptor.dba.headless;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.databasecopy.ObjectsCopy;
import oracle.dbtools.raptor.databasecopy.SchemasCopy;
import oracle.dbtools.raptor.databasecopy.TablespaceCopy;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.jdbc.OracleConnection;

public class DatabaseCopier {

    /**
     * Every call process makes on a copier goes through this interface. The three subclasses below
     * are concrete, so each method here is implemented by their ObjectsCopy, SchemasCopy or
     * TablespaceCopy base classes.
     */
    interface HeadlessCopyAPI {
        void startDatabaseCopy();
        void setExtractListModel(ExtractListModel extractListModel);

        // instead of showing initObjectFilters window, take this list that user has already selected in headless (no gui)
        void initObjectFilters(ArrayList<DatabaseNode> selectNodes, boolean bSourceNav);

        // Extract DDL
        public boolean isCopyDDL();
        public void isCopyDDL(boolean value);
        public boolean isNotReplaceDest();
        public void isNotReplaceDest(boolean value);
        public boolean isReplaceDest();
        public void isReplaceDest(boolean value);
            
        // Extract Data
        public boolean isCopyData();
        public void isCopyData(boolean value);
            
        public boolean isTruncateData();
        public void isTruncateData(boolean value);
            
        // Destination tablespace
        public void setDestinationTablespace(String destTablespace);
        public String getDestinationTablespaceString();
            
        public BufferedOutputStream getBufferedOutputStream();
        public OutputStreamWriter getOutputStreamWriter();
    }

    /**
     * Copier used for the OBJECTS copy type.
     */
    class HeadlessObjectsCopy extends ObjectsCopy implements HeadlessCopyAPI {

        /**
         * m_out is a base-class field. It is assigned after super so the writer from
         * logFileWriter, which may be null, is the one the copy uses.
         */
        HeadlessObjectsCopy(HashMap<String, Boolean> selectedOption, OutputStreamWriter out) {
            super(selectedOption);
            m_out = out;
        }

        /**
         * The empty body skips whatever the base openLog does, so m_out keeps the writer passed to
         * the constructor.
         */
        @Override protected void openLog() {                
        }

        @Override
        public void startDatabaseCopy() {
            super.startDatabaseCopy();
            // closeLog is reached only when the base copy returns; a runtime exception from it
            // skips this call.
            closeLog();
        }
    }

    /**
     * Copier used for the SCHEMAS copy type. It uses the same constructor, openLog and
     * close-after-copy pattern as HeadlessObjectsCopy.
     */
    class HeadlessSchemasCopy extends SchemasCopy implements HeadlessCopyAPI {

        HeadlessSchemasCopy(HashMap<String, Boolean> selectedOption, OutputStreamWriter out) {
            super(selectedOption);
            m_out = out;
        }

        @Override protected void openLog() {                
        }

        @Override
        public void startDatabaseCopy() {
            super.startDatabaseCopy();
            closeLog();
        }
    }

    /**
     * Copier used for the TABLESPACE copy type. Only this type is given a destination tablespace
     * in process.
     */
    class HeadlessTablespaceCopy extends TablespaceCopy implements HeadlessCopyAPI {

        HeadlessTablespaceCopy(HashMap<String, Boolean> selectedOption, OutputStreamWriter out) {
            super(selectedOption);
            m_out = out;
        }

        @Override protected void openLog() {                
        }

        @Override
        public void startDatabaseCopy() {
            super.startDatabaseCopy();
            closeLog();
        }
    }

    /**
     * The order of steps matters: build the copier, build the model, attach the model, set the DDL
     * and data flags, then populate, reconcile and copy. The copier works on the same model object
     * that the later steps fill in.
     */
    public void process(CopyDefinition copyDef) throws TaskException {

        // create the headless copier, i.e. ObjectsCopy, etc.
        HeadlessCopyAPI copier = null;
        // Each case builds its own flag map and opens its own log writer, so the log file is
        // created only for the chosen type.
        switch (copyDef.copyType()) {
            case OBJECTS:
                copier = new HeadlessObjectsCopy(selectedOptions(copyDef), logFileWriter(copyDef));
                break;
            case SCHEMAS:
                copier = new HeadlessSchemasCopy(selectedOptions(copyDef), logFileWriter(copyDef));
                break;
            case TABLESPACE:
                copier = new HeadlessTablespaceCopy(selectedOptions(copyDef), logFileWriter(copyDef));
                copier.setDestinationTablespace(copyDef.destTablespace());
                break;
        }

        // create the ExtractListModel
        ExtractListModel elm = createListModel(copyDef);
        copier.setExtractListModel(elm);
        // The DDL format is read, changed and written back, so only its extract flag differs from
        // what the model already held.
        DDLFormat df = elm.getDDLFormat();
        df.isExtractEnabled(copyDef.isCopyDDLEnabled());
        elm.setDDLFormat(df);
        // The data flag is set again with the same value createListModel already gave it.
        elm.isDataEnabled(copyDef.isCopyDataEnabled());

        // start to populate the ExtractListModel
        elm.startProcess();

        // reconcile the ExtractListModel to transfer the objects from the source DB to the DEST DB
        elm.reconcileDestFromSource();

        // start the DatabaseCopy engine
        copier.startDatabaseCopy();
    }

    /**
     * Turns the definition into the flag map the copy engine reads. Paired flags are always
     * complementary. For example, copy type SCHEMAS yields OBJECTS_COPY false, SCHEMAS_COPY true,
     * TABLESPACE false.
     */
    private HashMap<String, Boolean> selectedOptions(CopyDefinition copyDef) {

        HashMap<String, Boolean> selectedOption = new HashMap<String, Boolean>();

        selectedOption.put("DATABASE_COPY_OBJECTS_COPY", copyDef.copyType() == CopyDefinition.Type.OBJECTS);
        selectedOption.put("DATABASE_COPY_SCHEMAS_COPY", copyDef.copyType() == CopyDefinition.Type.SCHEMAS);
        selectedOption.put("DATABASE_COPY_TABLESPACE", copyDef.copyType() == CopyDefinition.Type.TABLESPACE);

        // MAINTAIN_SCHEMAS is always the negation of CONSOLIDATE_SCHEMA.
        selectedOption.put("MAINTAIN_SCHEMAS", !copyDef.isConsolidateSchemaEnabled());
        selectedOption.put("CONSOLIDATE_SCHEMA", copyDef.isConsolidateSchemaEnabled());

        selectedOption.put("DATABASE_COPY_DDL_ENABLED", copyDef.isCopyDDLEnabled());
        selectedOption.put("DATABASE_COPY_DDL_DO_NOT_REPLACE", !copyDef.isCopyDDLReplace());
        selectedOption.put("DATABASE_COPY_DDL_DO_REPLACE", copyDef.isCopyDDLReplace());

        selectedOption.put("DATABASE_COPY_DATA_ENABLED", copyDef.isCopyDataEnabled());
        // Truncation is passed through as given, whether or not data copy is enabled.
        selectedOption.put("DATABASE_COPY_DATA_TRUNCATE_ENABLED", copyDef.isCopyDataTruncateEnabled());

        return selectedOption;
    }

    /**
     * Throws TaskException when either connection name cannot be resolved (see connectionName).
     */
    private ExtractListModel createListModel(CopyDefinition copyDef) throws TaskException {

        ExtractListModel elm = new ExtractListModel();

        // The OBJECTS type sets neither schemas nor tablespaces here; its objects come only from
        // objectDefs below.
        switch (copyDef.copyType()) {
        case SCHEMAS:
            elm.setSchemas(copyDef.schemas());
            break;
        case TABLESPACE:
            // Schemas are optional for a tablespace copy and are only set when given.
            if (copyDef.schemas() != null) {
                elm.setSchemas(copyDef.schemas());
            }
            // A single source tablespace is passed as a one-element array.
            elm.setTablespaces(new String [] { copyDef.sourceTablespace() });
            break;
        }

        elm.isDDLEnabled(copyDef.isCopyDDLEnabled());
        elm.isDataEnabled(copyDef.isCopyDataEnabled());

        String src = this.connectionName(copyDef.sourceDatabase());
        String dest = this.connectionName(copyDef.destDatabase());
        elm.setSourceConnName(src);
        elm.setDestConnName(dest);
        if (copyDef.globalWhere() != null) {
            elm.setGlobalWhere(copyDef.globalWhere());
        }

        // Enabled DDL types are decided in three steps: everything on or off, then the exclusions
        // flipped, then each requested object's type forced on.
        DDLTypes ddltypes = new DDLTypes();

        // enable or disable all types; the exclusions get the opposite state
        ddltypes.setEnable(copyDef.allDDLTypes());

        // If allDDLTypes is true, every listed exclusion is disabled. If it is false, every type
        // starts disabled and each listed "exclusion" is enabled instead.
        boolean state = !copyDef.allDDLTypes();

        List<String> exclusions = copyDef.ddlTypeExclusions();
        if (exclusions != null) {
            for (String ddlExclusion : exclusions) {
                enableDDLType(ddltypes, ddlExclusion, state);
            }
        }

        Map<CopyDefinition.DBO, URL> allURLs = new HashMap<CopyDefinition.DBO, URL>();
        // The first listed schema is the owner for any object definition that names no owner.
        String defaultSchema = null;
        if (copyDef.schemas() != null) {
            defaultSchema = copyDef.schemas()[0]; // default schema to copy
        }

        for (CopyDefinition.DBO dbo : copyDef.objectDefs()) {

            String objectOwner = dbo.objectOwner();
            if (objectOwner == null) {
                if (defaultSchema == null) {
                    // The source connection's current schema is fetched at most once, because
                    // defaultSchema keeps its value for the later objects. If the query fails, the
                    // warning is logged and the owner stays null.
                    OracleConnection conn = (OracleConnection)elm.getSourceConn();
                    try {	
                        defaultSchema = conn.getCurrentSchema();
                    }
                    catch (SQLException e) {
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    }
                }
                objectOwner = defaultSchema;
            }

            String objectType = dbo.objectType();
            if (objectType == null) {
                // An object definition without a type is treated as a TABLE.
                objectType = "TABLE";
            }

            // Forcing the object's own type on overrides the exclusions. For example, with
            // allDDLTypes true and "TABLE" excluded, a listed table still re-enables TABLE.
            enableDDLType(ddltypes, objectType, true);
            // The type-level navigator URL is built from the source connection name, an empty
            // string, the owner and the type. The next line appends the object name to it.
            URL url = DBURLFormatHelper.getURL("sqldev.nav", elm.getSourceConnName(), "", objectOwner, objectType);
            URL objectURL = DBURLFormatHelper.getURL(url, dbo.name());
            allURLs.put(dbo, objectURL); 
        }

        elm.setDDLTypes(ddltypes);
        // allURLs is a HashMap, so the order of this list does not follow objectDefs.
        elm.setSelectExtractBoth(new ArrayList<URL>(allURLs.values()));

        List<ExtractObject> extractObjects = new ArrayList<ExtractObject>();
        // This runs after the URLs are registered with the model, and looks each object up by the
        // URL built in the loop above.
        for (CopyDefinition.DBO dbo : copyDef.objectDefs()) {
            ExtractObject eo = elm.getExtractObject(allURLs.get(dbo));
            extractObjects.add(eo);
            // A column list is applied only when the definition has at least one column, so sb is
            // never null when it is used.
            if (dbo.columns().size() > 0) {
                eo.getColumns();
                // Columns are joined with commas and no spaces; for example, ["ID", "NAME"]
                // becomes "ID,NAME".
                StringBuilder sb = null;
                for (String l : dbo.columns()) {
                    if (sb == null) {
                        sb = new StringBuilder();
                    }
                    else {
                        sb.append(",");
                    }
                    sb.append(l);
                }
                eo.setColumns(sb.toString());
            }
            // A per-object WHERE clause is only set when given; the global WHERE was set earlier.
            if (dbo.where() != null) {
                eo.setWhere(dbo.where());
            }
        }

        // The data selection list keeps objectDefs order, unlike the list passed to
        // setSelectExtractBoth.
        elm.setSelectExtractData(extractObjects);

        return elm;
    }

    private void enableDDLType(DDLTypes ddltypes, String objectType, boolean state) {

        ddltypes.setTypeState(objectType, state);
    }

    /**
     * Resolves a user-given name to an internal connection name. The first connection whose
     * display name equals it wins; if none matches, the name is used as it stands. Either way the
     * connection must exist: a null connection, or a DBException from the lookup, becomes a
     * TaskException.
     */
    private String connectionName(String name) throws TaskException {

        String connName = null;
        for (String conn : Connections.getInstance().getConnNames()) {
            if (Connections.getDisplayName(conn).equals(name)) {
                connName = conn;
                break;
            }
        }

        if (connName == null) {
            connName = name;
        }

        try {
            // For example, with no connection displayed as "prod" and none named "prod", this
            // lookup returns null and the copy stops with "database 'prod' not found".
            if (Connections.getInstance().getConnection(connName) == null) {
                throw new DBException(new Exception("database '" + name + "' not found"));
            }
        }
        catch (DBException dbex) {
            throw new TaskException(dbex);
        }

        return connName;
    }

    /**
     * Returns null when no log file is named or the file cannot be opened. In the second case the
     * error message goes to standard output and the copy runs without a log.
     */
    private OutputStreamWriter logFileWriter(CopyDefinition copyDef) {

        OutputStreamWriter out = null;

        String logFilename = copyDef.logFile();

        if (logFilename != null) {
            try {
                // FileOutputStream without the append flag truncates an existing file. The writer
                // uses the platform default charset.
                FileOutputStream fos = new FileOutputStream(new File(logFilename));
                out = new OutputStreamWriter(new BufferedOutputStream(fos));
            }
            catch (IOException ioex) {
                System.out.println(ioex.getLocalizedMessage());
            }
        }

        return out;
    }
}
