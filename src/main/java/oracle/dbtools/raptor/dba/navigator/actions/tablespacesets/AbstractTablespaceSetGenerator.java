/*
 * Base for classes that turn a tablespace set dialog's values into SQL text. Subclasses implement
 * generate and share appendDefaultClauseDetails, which writes the keyword clauses that follow
 * DEFAULT. Each Keyword argument selects one clause, and null means that clause is left out.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import oracle.dbtools.raptor.ui.actions.ActionDialog;

/**
 * Base class for generators of tablespace set SQL
 * 
 * 
 */
public abstract class AbstractTablespaceSetGenerator {

	/**
	 * generate SQL for a tablepsace set
	 * @param tablespaceSetValues
	 * @param values
	 * @return the SQL
	 */
    public abstract String generate(TablespaceSetValues tablespaceSetValues, ActionDialog.Values values);
    
    /**
     * Appends only the clauses; the caller writes DEFAULT itself. Callers pass null for any
     * setting that should not appear, so an edit can emit just the changed ones. inMemoryChanged
     * and inMemoryEnabled together decide whether a bare INMEMORY or NO INMEMORY line is written.
     */
    protected void appendDefaultClauseDetails(StringBuilder sb, Operation operation, Keyword tableCompression, Keyword indexCompression,
    		boolean inMemoryChanged, boolean inMemoryEnabled, Keyword inMemoryCompression, Keyword inMemoryPriority, Keyword inMemoryDistribute,
    		Keyword inMemoryForService, Keyword inMemoryDuplicate) {
    	
    	// Any non-null inmemory sub-setting forces the full INMEMORY block below, even when
    	// inMemoryChanged is false.
    	boolean inMemoryAbsolute = inMemoryCompression != null || inMemoryPriority != null || inMemoryDistribute != null || inMemoryForService != null || inMemoryDuplicate != null; 
    	
    	boolean tableComprChanged = tableCompression != null;
    	boolean indexComprChanged = indexCompression != null;
    	
    	if (tableComprChanged) {
        	sb.append("\n      TABLE ");
        	if (tableCompression == Keyword.DISABLED) {
        		sb.append("NOCOMPRESS");
        	} else {
        		sb.append("COMPRESS FOR ");
        		assert(tableCompression != null);
        		// ENABLED_ADVANCED maps to the OLTP keyword; any value not listed,
        		// ENABLED_ARCHIVE_HIGH included, falls through to ARCHIVE HIGH.
        		switch (tableCompression) {
        		case ENABLED_ADVANCED:
        			sb.append("OLTP");
        			break;
        		case ENABLED_QUERY_LOW:
        			sb.append("QUERY LOW");
        			break;
        		case ENABLED_QUERY_HIGH:
        			sb.append("QUERY HIGH");
        			break;
        		case ENABLED_ARCHIVE_LOW:
        			sb.append("ARCHIVE LOW");
        			break;
        		case ENABLED_ARCHIVE_HIGH:
        		default:
        			sb.append("ARCHIVE HIGH");
        			break;
        		}
        	}
    	}
    	
    	if (indexComprChanged) {
        	sb.append("\n      INDEX ");
        	if (indexCompression == Keyword.DISABLED) {
        		sb.append("NOCOMPRESS");
        	} else {
        		sb.append("COMPRESS ");
        		assert(indexCompression != null);
        		// Every value other than DISABLED and ENABLED_ADVANCED_HIGH produces ADVANCED LOW.
        		switch (indexCompression) {
        		case ENABLED_ADVANCED_HIGH:
        			sb.append("ADVANCED HIGH");
        			break;
        		case ENABLED_ADVANCED_LOW:
        		default:
        			sb.append("ADVANCED LOW");
        			break;
        		}
        	}
    	}
    	
    	// With inmemory off, NO INMEMORY is written only on an edit where the setting changed. For
    	// other operations nothing is written, and any sub-settings passed in are ignored.
    	if (!inMemoryEnabled) {
    		if (operation == Operation.EDIT && inMemoryChanged) {
    			sb.append("\n      NO INMEMORY");
    		}
    	} else if (!inMemoryAbsolute) {
    		if (inMemoryChanged) {
    			sb.append("\n      INMEMORY");
    		}
    	} else {
    		sb.append("\n      INMEMORY");
    		if (inMemoryCompression != null) {
    			if (inMemoryCompression == Keyword.NO_MEMCOMPRESS) {
    				sb.append("\n        NO MEMCOMPRESS");
    			} else {
    				sb.append("\n        MEMCOMPRESS FOR ");
    				// Values not listed, FOR_CAPACITY_LOW included, give CAPACITY LOW.
    				switch (inMemoryCompression) {
    				case FOR_DML:
    					sb.append("DML");
    					break;
    				case FOR_QUERY:
    					sb.append("QUERY");
    					break;
    				case FOR_QUERY_HIGH:
    					sb.append("QUERY HIGH");
    					break;
    				case FOR_QUERY_LOW:
    					sb.append("QUERY LOW");
    					break;
    				case FOR_CAPACITY:
    					sb.append("CAPACITY");
    					break;
    				case FOR_CAPACITY_HIGH:
    					sb.append("CAPACITY HIGH");
    					break;
    				case FOR_CAPACITY_LOW:
    				default:
    					sb.append("CAPACITY LOW");
    					break;
    				}
    			}
    		}
    		if (inMemoryPriority != null) {
    			sb.append("\n        PRIORITY ");
    			// NONE through HIGH map to their own word; anything else, CRITICAL included, gives
    			// CRITICAL.
    			switch (inMemoryPriority) {
    				case NONE:
    					sb.append("NONE");
    					break;
    				case LOW:
    					sb.append("LOW");
    					break;
    				case MEDIUM:
    					sb.append("MEDIUM");
    					break;
    				case HIGH:
    					sb.append("HIGH");
    					break;
    				case CRITICAL:
    				default:
    					sb.append("CRITICAL");
    					break;
    			}
    		}
    		// A service setting alone still writes DISTRIBUTE, followed directly by FOR SERVICE. A
    		// distribute value outside the three listed adds no word after DISTRIBUTE.
    		if (inMemoryDistribute != null || inMemoryForService != null) {
    			sb.append("\n        DISTRIBUTE");
    			if (inMemoryDistribute != null) switch (inMemoryDistribute) {
					case AUTO:
						sb.append(" AUTO");
						break;
					case BY_ROWID_RANGE:
						sb.append(" BY ROWID RANGE");
						break;
					case BY_PARTITION:
						sb.append(" BY PARTITION");
						break;
					default:
						break;
    			}
      			if (inMemoryForService != null) {
    				sb.append(" FOR SERVICE ");
    				switch (inMemoryForService) {
    					case DEFAULT:
    						sb.append("DEFAULT");
    						break;
    					case ALL:
    						sb.append("ALL");
    						break;
    					case NONE:
    					default:
    						sb.append("NONE");
    						break;
    				}
    			}
    		}
    		// NONE gives NO DUPLICATE, ALL gives DUPLICATE ALL, and any other value gives a plain
    		// DUPLICATE.
    		if (inMemoryDuplicate != null) {
    			switch (inMemoryDuplicate) {
    				case NONE:
    					sb.append("\n        NO DUPLICATE ");
    					break;
    				case ALL:
    					sb.append("\n        DUPLICATE ALL");
    					break;
    				case ONE_REPLICA:
    				default:
    					sb.append("\n        DUPLICATE");
    					break;
    			}
    		}
    	}
    }
    
}
