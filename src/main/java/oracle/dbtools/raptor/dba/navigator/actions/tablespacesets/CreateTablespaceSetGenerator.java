/*
 * Produces the CREATE TABLESPACE SET statement from the dialog values: the quoted set name and
 * shard space, then an optional USING TEMPLATE list. That list draws on the main controls, the
 * advanced properties tab and the default parameters tab. Each of these three sections opens the
 * template parenthesis only if it has content and the parenthesis is not open yet. The closing
 * parenthesis is added at the end only when it was opened, so a dialog with no options yields just
 * the name and shard space lines.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import oracle.dbtools.raptor.ui.actions.ActionDialog;

public class CreateTablespaceSetGenerator extends AbstractTablespaceSetGenerator {

    @Override
    public String generate(TablespaceSetValues tablespaceSetValues, ActionDialog.Values values) {
        StringBuilder sql = new StringBuilder();

        // Create Tablespace Set Name
        sql.append("CREATE TABLESPACE SET \""); //$NON-NLS-1$
        // Quoted, so the database keeps the name's case exactly as typed; the shard space below is
        // quoted the same way.
        sql.append(values.get("SetName"));
        sql.append("\"\n  IN SHARDSPACE \""); //$NON-NLS-1$
        sql.append(values.get("ShardSpace"));
        sql.append("\""); //$NON-NLS-1$

        // USING TEMPLATE arguments
        boolean usingOpened = false;

        // DataFile
        if (Boolean.parseBoolean(values.get("DataFile"))) {
            // The DataFile section is the first that can open the template, so usingOpened is
            // still false here; the check keeps the three sections alike.
            if (!usingOpened) {
                sql.append("\n  USING TEMPLATE ("); //$NON-NLS-1$
                usingOpened = true;
            }
            sql.append("\n    DATAFILE SIZE "); //$NON-NLS-1$
            // Reads the FileSize control's SizeClause sub-value; the ExtentSize check further down
            // reads its Size sub-value instead.
            sql.append(values.get("FileSize", "SizeClause"));
            // NEXT and MAXSIZE are written only together with AUTOEXTEND ON, matching the dialog,
            // which disables those controls when AutoExtend is unchecked.
            if (Boolean.parseBoolean(values.get("AutoExtend"))) {
                sql.append("\n      AUTOEXTEND ON NEXT "); //$NON-NLS-1$
                sql.append(values.get("NextSize", "SizeClause"));
                sql.append("\n      MAXSIZE "); //$NON-NLS-1$
                if (Boolean.parseBoolean(values.get("UnlimitedMaxSize"))) {
                    sql.append("UNLIMITED"); //$NON-NLS-1$
                } else {
                    sql.append(values.get("MaxSize", "SizeClause"));
                }
            }
        }

        // Advanced properties
        ActionDialog.Lookup advanced = values.getTabLookup("ADVANCED_PROPERTIES_TAB");
        String blockSize = advanced.get("BlockSize");
        String logging = advanced.get("Logging");
        String forceLogging = advanced.get("ForceLogging");
        String encryption = advanced.get("Encryption");
        String onlineStatus = advanced.get("OnlineStatus");
        String segmentManagement = advanced.get("SegmentManagement");
        String extentManagement = advanced.get("ExtentManagement");
        String flashback = advanced.get("Flashback");

        // A null keyword means no clause for that property; every check below skips a null
        // keyword.
        Keyword loggingKW = KeywordClause.LOGGING.getKeyword(logging);
        Keyword forceLoggingKW = KeywordClause.FORCE_LOGGING.getKeyword(forceLogging);
        Keyword encryptionKW = KeywordClause.ENCRYPTION.getKeyword(encryption);
        Keyword onlineStatusKW = KeywordClause.ONLINE_STATUS.getKeyword(onlineStatus);
        Keyword segmentManagementKW = KeywordClause.SEGMENT_MANAGEMENT.getKeyword(segmentManagement);
        Keyword extentManagementKW = KeywordClause.EXTENT_MANAGEMENT.getKeyword(extentManagement);
        Keyword flashbackKW = KeywordClause.FLASHBACK.getKeyword(flashback);

        // True when the block size is filled in or any advanced keyword resolved, and only then
        // can this section open the template.
        boolean bOP1_Drawn = !blockSize.equals("") //
                || loggingKW != null //
                || forceLoggingKW != null //
                || encryptionKW != null //
                || onlineStatusKW != null //
                || segmentManagementKW != null //
                || extentManagementKW != null //
                || flashbackKW != null;

        if (bOP1_Drawn) {
            if (!usingOpened) {
                sql.append("\n  USING TEMPLATE ("); //$NON-NLS-1$
                usingOpened = true;
            }
            if (!blockSize.equals("")) {
                sql.append("\n    BLOCKSIZE "); //$NON-NLS-1$
                sql.append(blockSize);
            }
            if (loggingKW != null) {
                sql.append("\n"); //$NON-NLS-1$
                // Any logging keyword other than LOGGING writes NOLOGGING.
                switch (loggingKW) {
                case LOGGING:
                    sql.append("    LOGGING"); //$NON-NLS-1$
                    break;

                default:
                    sql.append("    NOLOGGING"); //$NON-NLS-1$
                }
                // FORCE LOGGING goes on the same line as the logging keyword; when no logging
                // keyword was chosen, the else branch gives it its own line.
                if (!forceLogging.equals("") //
                        && KeywordClause.FORCE_LOGGING.getKeyword(forceLogging) == Keyword.YES) {
                    sql.append(" FORCE LOGGING");
                }
            } else if (forceLoggingKW == Keyword.YES) {
                sql.append("\n    FORCE LOGGING"); //$NON-NLS-1$
            }
            if (encryptionKW != null) {
                sql.append("\n    ENCRYPTION"); //$NON-NLS-1$
                // YES writes ENCRYPTION, an optional USING clause with the algorithm exactly as
                // entered, then ENCRYPT; every other keyword writes ENCRYPTION DECRYPT.
                switch (encryptionKW) {
                case YES:
                    String algorithm = advanced.get("Algorithm");
                    if (!algorithm.equals("")) {
                        sql.append(" USING '"); //$NON-NLS-1$
                        sql.append(algorithm);
                        sql.append("'"); //$NON-NLS-1$
                    }
                    sql.append(" ENCRYPT"); //$NON-NLS-1$

                    break;

                default:
                    sql.append(" DECRYPT"); //$NON-NLS-1$
                }
            }
            if (onlineStatusKW != null) {
                switch (onlineStatusKW) {
                case ONLINE:
                    sql.append("\n    ONLINE"); //$NON-NLS-1$
                    break;

                default:
                    sql.append("\n    OFFLINE"); //$NON-NLS-1$
                }
            }
            if (segmentManagementKW != null) {
                // Only AUTO emits a clause; any other segment management keyword adds nothing to
                // the template.
                switch (segmentManagementKW) {
                case AUTO:
                    sql.append("\n    SEGMENT SPACE MANAGEMENT AUTO"); //$NON-NLS-1$
                    break;

                default:
                    // Manual, don't add anything
                }
            }
            if (extentManagementKW != null) {
                // LOCAL_SYSTEM maps to AUTOALLOCATE; any other extent keyword gives UNIFORM,
                // followed by the extent size clause unless its Size sub-value is "0", in which
                // case UNIFORM stands alone.
                switch (extentManagementKW) {
                case LOCAL_SYSTEM:
                    sql.append("\n    EXTENT MANAGEMENT LOCAL AUTOALLOCATE"); //$NON-NLS-1$
                    break;

                default:
                    sql.append("\n    EXTENT MANAGEMENT LOCAL UNIFORM"); //$NON-NLS-1$
                    if (!advanced.get("ExtentSize", "Size").equals("0")) {
                        sql.append(" ");
                        sql.append(advanced.get("ExtentSize", "SizeClause"));
                    }
                    break;
                }
            }
            if (flashbackKW != null) {
                // YES turns flashback on; any other flashback keyword writes FLASHBACK OFF.
                switch (flashbackKW) {
                case YES:
                    sql.append("\n    FLASHBACK ON"); //$NON-NLS-1$
                    break;

                default:
                    sql.append("\n    FLASHBACK OFF"); //$NON-NLS-1$
                }
            }
        }

        ActionDialog.Lookup defaultParameters = values.getTabLookup("DEFAULT_PARAMETERS_TAB");
        String tableCompressions = defaultParameters.get("DefaultTableCompression");
        String indexCompression = defaultParameters.get("DefaultIndexCompression");
        boolean inMemory = Boolean.parseBoolean(defaultParameters.get("DefaultInmemory"));

        // The DEFAULT section is drawn when either compression combo is non-empty or the in-memory
        // box is checked.
        boolean bOP2_Drawn = !tableCompressions.equals("") //
                || !indexCompression.equals("") //
                || inMemory;

        if (bOP2_Drawn) {
            if (!usingOpened) {
                sql.append("\n  USING TEMPLATE ("); //$NON-NLS-1$
                usingOpened = true;
            }
            sql.append("\n    DEFAULT"); //$NON-NLS-1$

            Keyword tableCompressionsKW = KeywordClause.TABLE_COMPRESSION.getKeyword(tableCompressions);
            Keyword indexCompressionKW = KeywordClause.INDEX_COMPRESSION.getKeyword(indexCompression);
            // In-memory keywords stay null unless the in-memory box is checked, so sub-options
            // chosen before it was unchecked are ignored.
            Keyword inMemoryCompressionKW = null;
            Keyword inMemoryPriorityKW = null;
            Keyword inMemoryDistributeKW = null;
            Keyword inMemoryServiceKW = null;
            Keyword inMemoryDuplicateKW = null;

            if (inMemory) {
                String inMemoryCompression = defaultParameters.get("DefaultInmemoryCompression");
                String inMemoryPriority = defaultParameters.get("DefaultInmemoryPriority");
                String inMemoryDistribute = defaultParameters.get("DefaultInmemoryDistribute");
                String inMemoryDuplicate = defaultParameters.get("DefaultInmemoryDuplicate");
                String inMemoryService = defaultParameters.get("DefaultInmemoryForService");

                inMemoryCompressionKW = KeywordClause.INMEMORY_COMPRESSION.getKeyword(inMemoryCompression);
                inMemoryPriorityKW = KeywordClause.INMEMORY_PRIORITY.getKeyword(inMemoryPriority);
                inMemoryDistributeKW = KeywordClause.INMEMORY_DISTRIBUTE.getKeyword(inMemoryDistribute);
                inMemoryServiceKW = KeywordClause.INMEMORY_FORSERVICE.getKeyword(inMemoryService);
                inMemoryDuplicateKW = KeywordClause.INMEMORY_DUPLICATE.getKeyword(inMemoryDuplicate);
            }

            // Everything after the DEFAULT keyword comes from the inherited helper, which receives
            // the operation and all resolved keywords.
            appendDefaultClauseDetails(sql, //
                    tablespaceSetValues.getOperation(), //
                    tableCompressionsKW, //
                    indexCompressionKW, //
                    true, //
                    inMemory, //
                    inMemoryCompressionKW, //
                    inMemoryPriorityKW, //
                    inMemoryDistributeKW, //
                    inMemoryServiceKW, //
                    inMemoryDuplicateKW);
        }

        // Closes the template only if some section opened it. For example, with DataFile checked,
        // AutoExtend unchecked and nothing else set, the output is the name and shard space, USING
        // TEMPLATE (, DATAFILE SIZE with the size clause, then this parenthesis.
        if (usingOpened) {
            sql.append("\n  )"); //$NON-NLS-1$
        }

        return sql.toString();
    }

}
