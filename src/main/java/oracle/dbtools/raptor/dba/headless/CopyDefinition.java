package oracle.dbtools.raptor.dba.headless;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.common.ddl.DDLTypes;

/**
 Represents the client request to copy a database.
 */
public class CopyDefinition {

  /**
   The type of copy to be performed.
   */
  public enum Type {
    OBJECTS,             /* copy specific objects */
    SCHEMAS,             /* copy specific schemas */
    TABLESPACE           /* copy specific tablespace */
  }

  /**
   * This class is inner (non-static) so its constructor can check objectType against the enclosing
   * definition's ddlTypeSet. Instances are created through addObjectDef.
   */
  public class DBO {
    private String objectType;
    private String objectOwner;
    private String name;
    private List<String> columns;
    private String where;

    DBO(String objectType, String objectOwner, String name) {
      // The check upper-cases the type, but the field keeps the caller's spelling, so "table"
      // passes if the set holds "TABLE" and is stored as "table". A null type throws
      // NullPointerException here.
      if ( !ddlTypeSet.contains(objectType.toUpperCase()) )
        throw new IllegalArgumentException(objectType);

      this.objectType = objectType;
      this.objectOwner = objectOwner;
      this.name = name;
      this.columns = new ArrayList<String>();
      this.where = null;
    }

    public String objectType() {
      return objectType;
    }

    public String objectOwner() {
      return objectOwner;
    }

    public String name() {
      return name;
    }

    /**
     * Returns the live list, not a copy; the parser appends columns through it.
     */
    public List<String> columns() {
      return columns;
    }

    public String where() {
      return where;
    }

    public void setWhere(String where) {
      this.where = where;
    }
  }

  // Default copy type
  private Type copyType = Type.OBJECTS;

  // Enables schema consolidation
  private boolean consolidateSchemaEnabled = false;

  // Enables DDL replication
  private boolean copyDDLEnabled = true;

  // Enables DDL "create or replace"
  private boolean copyDDLReplace = false;

  // Enables data replication
  private boolean copyDataEnabled = true;

  // Enables truncate tables in dest
  private boolean copyDataTruncateEnabled = false;

  // Source tablespace
  private String sourceTablespace;

  // Destination tablespace
  private String destTablespace;

  // This is the log file
  private String logFile;

  // Schemas to copy
  private String[] schemas;

  // Source database
  private String sourceDatabase;

  // Destination database
  private String destDatabase;

  // Global where clause
  private String globalWhere;

  // List of object definitions
  private List<DBO> objectDefs;

  // Selects all ddl object types for copy
  private boolean allDDLTypes = false;

  // DDL object types to exclude (used only when allDDLTypes is specified)
  private List<String> ddlTypeExclusions;

  // Set of valid DDL types
  private Set<String> ddlTypeSet;

  /**
   * Default constructor.
   */
  public CopyDefinition() {
    this.objectDefs = new ArrayList<>();
    DDLTypes ddlTypes = new DDLTypes();
    // Built once per definition and shared by DBO and setDDLTypeExclusions. Input is upper-cased
    // before matching, so set entries that are not upper case can never match.
    this.ddlTypeSet = new HashSet<>(ddlTypes.getTypeList());
  }

  /** 
   * Indicates that specified schemas are to be copied.
   */
  public void setCopySchemas(String[] schemas) {
    // A tablespace request is never downgraded. Once setCopyTablespace has run, this only records
    // the schemas and the type stays TABLESPACE, whatever order the options arrive in.
    if ( copyType != Type.TABLESPACE )
      copyType = Type.SCHEMAS;

    this.schemas = schemas;
  }

  /** 
   * Indicates that a specified tablespace is to be copied.
   */
  public void setCopyTablespace(String sourceTablespace, String destTablespace) {
    // Overrides OBJECTS or SCHEMAS unconditionally, so a tablespace copy wins over any schema
    // list.
    copyType = Type.TABLESPACE;
    this.sourceTablespace = sourceTablespace;
    this.destTablespace = destTablespace;
  }

  /** 
   * Enable/disable schema consolidation (multi-schema copy - one schema).
   */
  public void setConsolidateSchemaEnabled(boolean consolidateSchemaEnabled) {
    this.consolidateSchemaEnabled = consolidateSchemaEnabled;
  }

  /** 
   * Enable/disable DDL replication.
   */
  public void setCopyDDLEnabled(boolean copyDDLEnabled) {
    this.copyDDLEnabled = copyDDLEnabled;
  }

  /** 
   * Enable/disable DDL "REPLACE".
   */
  public void setCopyDDLReplace(boolean copyDDLReplace) {
    this.copyDDLReplace = copyDDLReplace;
  }

  /** 
   * Enable/disable data replication.
   */
  public void setCopyDataEnabled(boolean copyDataEnabled) {
    this.copyDataEnabled = copyDataEnabled;
  }

  /** 
   * Enable/disable data replication truncates.
   */
  public void setCopyDataTruncateEnabled(boolean copyDataTruncateEnabled) {
    this.copyDataTruncateEnabled = copyDataTruncateEnabled;
  }

  /**
   * Specify the source database.
   */
  public void setSourceDatabase(String sourceDatabase) {
    this.sourceDatabase = sourceDatabase;
  }

  public void setDestDatabase(String destDatabase) {
    this.destDatabase = destDatabase;
  }

  /** 
   * Set the name of the log file.
   */
  public void setLogFile(String logFile) {
    this.logFile = logFile;
  }

  /** 
   * Set the global/common where clause to be applied to all tables.
   */
  public void setGlobalWhere(String globalWhere) {
    this.globalWhere = globalWhere;
  }

  /**
   * Specifies whether to include all DDLTypes (except specified exclusions).
   */
  public void setAllDDLTypes(boolean allDDLTypes) {
    this.allDDLTypes = allDDLTypes;
  }

  /**
   * Sets the list of DDLTypes to be withheld if allDDLTypes is true.
   */
  public void setDDLTypeExclusions(List<String> ddlTypeExclusions) {
    // Validates types are legal
    for ( String ddlType : ddlTypeExclusions )
      if ( !ddlTypeSet.contains(ddlType.toUpperCase()) )
        throw new IllegalArgumentException(ddlType);

    // Every entry is checked before the field is set. One unknown type throws
    // IllegalArgumentException and leaves the earlier exclusions in place. A null list throws
    // NullPointerException. The list is kept as given, not copied.
    this.ddlTypeExclusions = ddlTypeExclusions;
  }

  /**
   * Adds an object definition.
   *
   * @param objectType The type of object (see DDLType in dbtoolscommon) to be copied.
   * @param objectOwner The owner of the object (if owned by schema).  Otherwise, null.
   * @param name The name of the object to be copied.
   *
   * @return object definition
   *
   * @throws IllegalArgumentException Thrown when the objectType does not reference a known 
   *                                  object type
   */
  public DBO addObjectDef(String objectType, String objectOwner, String name) {
    // The DBO constructor throws IllegalArgumentException for an unknown type before the add, so
    // objectDefs holds only validated entries.
    DBO dbo = new DBO(objectType, objectOwner, name);
    objectDefs.add(dbo);
    return dbo;
  }

  /**
   * Returns the copy type.
   *
   * @return copy type
   */
  public Type copyType() {
    return copyType;
  }

  /**
   * Returns whether consolidate schema is enabled.
   *
   * @return boolean
   */
  public boolean isConsolidateSchemaEnabled() {
    return consolidateSchemaEnabled;
  }

  /**
   * Returns whether DDL replication is enabled.
   *
   * @return boolean
   */
  public boolean isCopyDDLEnabled() {
    return copyDDLEnabled;
  }

  /**
   * Returns whether DDL replace is enabled.
   *
   * @return boolean
   */
  public boolean isCopyDDLReplace() {
    return copyDDLReplace;
  }

  /**
   * Returns whether data replication is enabled.
   *
   * @return boolean
   */
  public boolean isCopyDataEnabled() {
    return copyDataEnabled;
  }

  /**
   * Returns whether data replication truncates are enabled.
   *
   * @return boolean
   */
  public boolean isCopyDataTruncateEnabled() {
    return copyDataTruncateEnabled;
  }

  /**
   * Returns the source tablespace (or null).  The source tablespace is the tablespace 
   * to be copied.
   *
   * @return source tablespace
   */
  public String sourceTablespace() {
    return sourceTablespace;
  }

  /**
   * Returns the destination tablespace (or null).  The destination tablespace is
   * where all objects from the tablespace are to be copied.
   *
   * @return destination tablespace
   */
  public String destTablespace() {
    return destTablespace;
  }

  /**
   * Returns the schemas to be processed.
   *
   * @return array of schemas
   */
  public String[] schemas() {
    return schemas;
  }

  /**
   * Returns the source database connection name.
   *
   * @return source database
   */
  public String sourceDatabase() {
    return sourceDatabase;
  }

  /**
   * Destination connection name; the parser rejects a definition without one.
   */
  public String destDatabase() {
    return destDatabase;
  }

  /**
   * Returns the copy log file name.
   *
   * @return log file name or null
   */
  public String logFile() {
    return logFile;
  }

  /**
   * Returns the global where clause.
   *
   * @return global where clause or null
   */
  public String globalWhere() {
    return globalWhere;
  }

  /**
   * Returns whether all DDL types are to be selected for copy.
   *
   * @return boolean
   */
  public boolean allDDLTypes() {
    return allDDLTypes;
  }

  /**
   * Returns the DDL type exclusions (or null).
   *
   * @return list of DDL types (strings) or null
   */
  public List<String> ddlTypeExclusions() {
    return ddlTypeExclusions;
  }

  /**
   * Returns a unmodifiable list of object definitions.
   *
   * @return list of object definitions
   */
  public List<DBO> objectDefs() {
    // Read-only view over the live list. Callers cannot add unvalidated entries, but later
    // addObjectDef calls show through, and each DBO stays mutable.
    return Collections.unmodifiableList(objectDefs);
  }
}
