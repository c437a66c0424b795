/*
 * Compares the dialog's values for an existing tablespace set with the values the set had when the
 * dialog opened. For each changed group (rename, resize, autoextend, logging, force logging,
 * online status and default parameters) it writes one ALTER TABLESPACE SET statement. generate
 * first computes a changed flag per group, then appends the statements in a fixed order through
 * appendAlter. appendAlter separates the statements and addresses the set by alterName. The rename
 * comes first and switches alterName to the new name, so every later statement targets the renamed
 * set.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import oracle.dbtools.raptor.ui.actions.ActionDialog;

public class AlterTablespaceSetGenerator extends AbstractTablespaceSetGenerator{
	
	/**
	 * Returns an empty string when no group changed. Otherwise it returns statements joined by a
	 * semicolon and newline, with no semicolon after the last one.
	 */
	@Override
	public String generate(TablespaceSetValues tablespaceSetValues, ActionDialog.Values values) {

		String name = values.get("SetName");
		// The dialog value is compared with the name the set had when the dialog opened.
		boolean nameChanged = !name.equals(tablespaceSetValues.getTablespaceSet());

		// Sizes are read in bytes so they can be compared numerically, while the SQL below uses
		// the SizeClause form of the same control.
		long fileSize      = Long.parseLong(values.get("FileSize", "Bytes"));
		boolean sizeChanged = tablespaceSetValues.getFileSize() != fileSize;

		boolean autoExtendOn = Boolean.parseBoolean(values.get("AutoExtend"));
		long nextSize = Long.parseLong(values.get("NextSize", "Bytes"));
		boolean unlimitedMaxSizeOn = Boolean.parseBoolean(values.get("UnlimitedMaxSize"));
		long maxSize = Long.parseLong(values.get("MaxSize", "Bytes"));
		// Max size counts as a change only while unlimited is off. Switching between limited and
		// unlimited is caught by the flag comparison before it.
		boolean autoExtendChanged = tablespaceSetValues.isAutoExtend() != autoExtendOn ||
				tablespaceSetValues.getNextSize() != nextSize ||
						tablespaceSetValues.isUnlimitedMaxSize() != unlimitedMaxSizeOn ||
							(!unlimitedMaxSizeOn && tablespaceSetValues.getMaxSize() != maxSize);
		
		ActionDialog.Lookup paramTabLookup   = values.getTabLookup("ADVANCED_PROPERTIES_TAB");

		String loggingVal = paramTabLookup.get("Logging");
		String forceLoggingVal = paramTabLookup.get("ForceLogging");
		String onlineStatusVal = paramTabLookup.get("OnlineStatus");
		// The dialog gives display strings, which are turned into Keywords here and compared with
		// the database form of the stored values.
		Keyword logging = KeywordClause.LOGGING.getKeyword(loggingVal);
		Keyword forceLogging = KeywordClause.FORCE_LOGGING.getKeyword(forceLoggingVal);
		Keyword onlineStatus = KeywordClause.ONLINE_STATUS.getKeyword(onlineStatusVal);
	
		boolean loggingChanged = logging != Keyword.fromDbRep(tablespaceSetValues.getLogging());
		boolean forceLoggingChanged = forceLogging != Keyword.fromDbRep(tablespaceSetValues.getForceLogging());
		boolean onlineStatusChanged = onlineStatus != Keyword.fromDbRep(tablespaceSetValues.getOnlineStatus());

		ActionDialog.Lookup defaultsTabLookup   = values.getTabLookup("DEFAULT_PARAMETERS_TAB");

		String defTabCompressionVal = defaultsTabLookup.get("DefaultTableCompression");
		String defIndexCompressionVal = defaultsTabLookup.get("DefaultIndexCompression");
		String defInMemoryCompressionVal = defaultsTabLookup.get("DefaultInmemoryCompression");
		String defInMemoryPriorityVal = defaultsTabLookup.get("DefaultInmemoryPriority");
		String defInMemoryDistributeVal = defaultsTabLookup.get("DefaultInmemoryDistribute");		
		String defInMemoryDuplicateVal = defaultsTabLookup.get("DefaultInmemoryDuplicate");
		String defInMemoryForServiceVal = defaultsTabLookup.get("DefaultInmemoryForService");

		Keyword defTabCompression = KeywordClause.TABLE_COMPRESSION.getKeyword(defTabCompressionVal);
		Keyword defIndexCompression = KeywordClause.INDEX_COMPRESSION.getKeyword(defIndexCompressionVal);
		Keyword defInMemoryCompression = KeywordClause.INMEMORY_COMPRESSION.getKeyword(defInMemoryCompressionVal);
		Keyword defInMemoryPriority = KeywordClause.INMEMORY_PRIORITY.getKeyword(defInMemoryPriorityVal);
		Keyword defInMemoryDistribute = KeywordClause.INMEMORY_DISTRIBUTE.getKeyword(defInMemoryDistributeVal);
		Keyword defInMemoryDuplicate = KeywordClause.INMEMORY_DUPLICATE.getKeyword(defInMemoryDuplicateVal);
		Keyword defInMemoryForService = KeywordClause.INMEMORY_FORSERVICE.getKeyword(defInMemoryForServiceVal);
		
		boolean defInMemoryVal = Boolean.parseBoolean(defaultsTabLookup.get("DefaultInmemory"));
		

		boolean defTabCompressionChanged = defTabCompression != Keyword.fromDbRep(tablespaceSetValues.getDefTabCompression());
		boolean defIndexCompressionChanged = defIndexCompression != Keyword.fromDbRep(tablespaceSetValues.getDefIndexCompression());
		
		// if inmemory is on/off by itself then this indicates a change as always needs
		// to be sent regardless. if in memory is on then need to check the absolute values too
		boolean inMemoryChanged = defInMemoryVal != tablespaceSetValues.isDefInMemory();
		boolean defInMemoryCompressionChanged = defInMemoryCompression != Keyword.fromDbRep(tablespaceSetValues.getDefInMemoryCompression());
		boolean defInMemoryPriorityChanged = defInMemoryPriority != Keyword.fromDbRep(tablespaceSetValues.getDefInMemoryPriority());
		boolean defInMemoryDistributeChanged = defInMemoryDistribute != Keyword.fromDbRep(tablespaceSetValues.getDefInMemoryDistribute());
		boolean defInMemoryForServiceChanged = defInMemoryForService != Keyword.fromDbRep(tablespaceSetValues.getDefInMemoryService());
		boolean defInMemoryDuplicateChanged = defInMemoryDuplicate != Keyword.fromDbRep(tablespaceSetValues.getDefInMemoryDuplicate());
		
		// For example, changing only the inmemory priority while inmemory stays off yields false,
		// and no DEFAULT statement is written.
		boolean defaultParamChanged = defTabCompressionChanged || 
				defIndexCompressionChanged ||
					inMemoryChanged ||
						(defInMemoryVal && (defInMemoryCompressionChanged || defInMemoryPriorityChanged || defInMemoryDistributeChanged || defInMemoryForServiceChanged || defInMemoryDuplicateChanged)); 

		StringBuilder sb = new StringBuilder();
		// Reset on every call, because alterName is instance state that a rename in an earlier
		// call may have changed.
		alterName = tablespaceSetValues.getTablespaceSet();
		if (nameChanged || sizeChanged || autoExtendChanged || loggingChanged || forceLoggingChanged || onlineStatusChanged || defaultParamChanged) {
			boolean newS = false;
			// Rename must stay first; after it, alterName holds the new name. Example: renaming A
			// to B and turning on logging gives ALTER TABLESPACE SET "A" RENAME TO "B", a
			// semicolon and newline, then ALTER TABLESPACE SET "B" LOGGING.
			if (!name.equals(tablespaceSetValues.getTablespaceSet())) {
				newS = appendAlter(sb, newS, tablespaceSetValues);
				sb.append(" RENAME TO \"");
				sb.append(name);
				sb.append("\"");
				alterName = name;
			}
			if (tablespaceSetValues.getFileSize() != fileSize) {
				newS = appendAlter(sb, newS, tablespaceSetValues);
				sb.append(" RESIZE ");
				sb.append(values.get("FileSize", "SizeClause"));
			}
			if (autoExtendChanged) {
				newS = appendAlter(sb, newS, tablespaceSetValues);
				sb.append(" AUTOEXTEND ");
				sb.append(autoExtendOn ? "ON" : "OFF");

				// NEXT is written only when its size changed, and only with AUTOEXTEND ON; turning
				// autoextend off writes just AUTOEXTEND OFF.
				if (autoExtendOn && tablespaceSetValues.getNextSize() != nextSize) {
					sb.append("\n      NEXT ");
					sb.append(values.get("NextSize", "SizeClause"));
				}
				// UNLIMITED is written whenever it is on with autoextend on, even when only
				// another autoextend value changed.
				if (autoExtendOn && unlimitedMaxSizeOn) {
					sb.append("\n      MAXSIZE UNLIMITED");
				} else if (autoExtendOn && tablespaceSetValues.getMaxSize() != maxSize) {
					sb.append("\n      MAXSIZE ");
					sb.append(values.get("MaxSize", "SizeClause"));
				}
			}

			if (loggingChanged) {
				newS = appendAlter(sb, newS, tablespaceSetValues);
				// Any keyword other than LOGGING gives NOLOGGING.
				switch(logging) {
				case LOGGING:
					sb.append(" LOGGING");
					break;
				case NO_LOGGING:
				default:
					sb.append(" NOLOGGING");
					break;
				}
			}
			if (forceLoggingChanged) {
				newS = appendAlter(sb, newS, tablespaceSetValues);
				switch(forceLogging) {
				case YES:
					sb.append(" FORCE LOGGING");
					break;
				case NO:
				default:
					sb.append(" NO FORCE LOGGING");
					break;
				}
				
				
			}
			
			if (onlineStatusChanged) {
				newS = appendAlter(sb, newS, tablespaceSetValues);
				switch(onlineStatus) {
				case ONLINE:
					sb.append(" ONLINE");
					break;
				case OFFLINE:
				default:
					sb.append(" OFFLINE");
					break;
				}
			}
			
			// Unchanged settings are passed as null, so appendDefaultClauseDetails writes only the
			// clauses that differ from the stored ones.
			if(defaultParamChanged) {
				newS = appendAlter(sb, newS, tablespaceSetValues);
				sb.append(" DEFAULT");
				
				appendDefaultClauseDetails(sb, tablespaceSetValues.getOperation(), defTabCompressionChanged ? defTabCompression : null,
						defIndexCompressionChanged ? defIndexCompression : null,
						inMemoryChanged,
						defInMemoryVal,
						defInMemoryCompressionChanged ? defInMemoryCompression : null,
						defInMemoryPriorityChanged ? defInMemoryPriority : null,
						defInMemoryDistributeChanged ? defInMemoryDistribute : null,
						defInMemoryForServiceChanged ? defInMemoryForService : null,
						defInMemoryDuplicateChanged ? defInMemoryDuplicate : null
					
						);
			}
			

		}
		return sb.toString();
	}

	/**
	 * Name used by appendAlter; generate sets it and updates it after a rename.
	 */
	private String alterName;
	
	/**
	 * Writes the statement prefix and returns true, which the caller stores in newS, so each
	 * statement after the first is preceded by a semicolon and newline.
	 */
	private boolean appendAlter(StringBuilder sb, boolean newS, TablespaceSetValues tablespaceSetValues) {
		if (newS) {
			sb.append(";\n");
		}
		sb.append("ALTER TABLESPACE SET \"");
		sb.append(alterName);
		sb.append("\"");
		return true;
	}

}
