/*
 * Turns headless command-line arguments for the DBCOPY command into a CopyDefinition and wraps it
 * in a task that hands the definition to DatabaseCopier. parseCommandArguments checks the command
 * name. parseCopyDefinition flattens the arguments, inlining -DEFFILE files through
 * expandCopyDefinition and tokenizeLine, groups each dash-prefixed keyword with the values after
 * it, and feeds each group to processCopyItem. processCopyItem keeps owner, type and last-object
 * state in instance fields between calls, so -owner and -type must come before the -object they
 * apply to, and -column or -where after it.
 */
package oracle.dbtools.raptor.dba.headless;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.StringTokenizer;

import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.headless.HeadlessCommandProcessor;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.HeadlessTask;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;

public class DBAProcessor implements HeadlessCommandProcessor {

  /**
   * Built only after parsing has succeeded, including the source and destination checks, so doWork
   * receives a complete definition.
   */
  private static class CopyDatabaseTask extends HeadlessTask<Void> {
    private CopyDefinition definition;

    CopyDatabaseTask(CopyDefinition definition) {
      super("copy");
      this.definition = definition;
    }

    @Override
    protected Void doWork() throws TaskException {
      DatabaseCopier dbCopier = new DatabaseCopier();
      dbCopier.process(definition);
      return null;
    }
  }

  /**
   * From HeadlessCommandProcessor.  Parse arguments for DBTools Copy 
   */
  @Override
  public HeadlessTask<Void> parseCommandArguments(HeadlessCore core,
      String... args) throws InvalidCommandArgumentException {
    // With no arguments at all, only the usage text is printed and null is returned, so no task
    // runs.
    if ( args.length == 0 ) {
      core.printMessage(new String[]{CommandlineResources.getString(CommandlineResources.USAGE_STRING)});
      return null;
    }

    CopyDefinition copyDef;

    // The command name matches case-insensitively; a null definition, which comes from the help
    // case, also yields no task.
    if ( "DBCOPY".equalsIgnoreCase(args[0]) ) {
      copyDef = parseCopyDefinition(args);
      return copyDef != null ? new CopyDatabaseTask(copyDef) : null;
    } else {
      // Any other command prints the error and the usage, then throws with the same error message.
      core.printErrorMessage(new String[]{
          CommandlineResources.format(CommandlineResources.INVALID_COMMAND, args[0]),
          CommandlineResources.getString(CommandlineResources.USAGE_STRING)});
      throw new InvalidCommandArgumentException(CommandlineResources.format(
          CommandlineResources.INVALID_COMMAND, args[0]));
    }
  }

  /**
   * From HeadlessCommandProcessor.  Returns the usage string.
   */
  @Override
  public String getUsageString() {
    return CommandlineResources.getString(CommandlineResources.USAGE_STRING);
  }

  /**
   Parses the DBTools Copy statement.
   */
  private CopyDefinition parseCopyDefinition(String[] args) 
    throws InvalidCommandArgumentException {
    String keyword = null;

    /* If the only argument is -help or -h, then print help */
    if ( args.length == 2 && 
         (args[1].equalsIgnoreCase("-help") || args[1].equalsIgnoreCase("-h")) ) {
      // Help is shown only when it is the sole argument after DBCOPY; -help among other arguments
      // falls through and is rejected as an unknown keyword.
      System.out.println(CommandlineResources.getString(CommandlineResources.DBCOPY_HELP));
      return null;
    }  
 
    CopyDefinition copyDef = new CopyDefinition();
    // The items exclude args[0] and have each -DEFFILE pair replaced by the tokens of that file.
    List<String> items = expandCopyDefinition(args);
    List<String> values = null;

    // For example, -sourcedb a -destdb b -schemas s1 s2 calls processCopyItem with sourcedb [a]
    // when -destdb is reached, with destdb [b] at -schemas, and with schemas [s1, s2] after the
    // loop.
    for ( String item : items ) {
      // Any item starting with a dash is taken as a keyword, so a value cannot itself begin with a
      // dash. The values list is created at the first keyword; after that, each new keyword
      // flushes the previous keyword's values and the same list is cleared and reused.
      if ( item.startsWith("-") ) {
        if ( values == null )
          values = new ArrayList<String>();
        else {
          processCopyItem(copyDef, keyword, values);
          values.clear();
        }

        keyword = item.substring(1);
      } else {
        // A value before the first keyword has no keyword to belong to and is rejected.
        if ( values == null )
          throw new InvalidCommandArgumentException(CommandlineResources.
            format(CommandlineResources.INVALID_COMMAND, item));

        values.add(item);
      }
    }

    // This flushes the last keyword. When there are no items, keyword stays null and the source
    // check below fails.
    if ( keyword != null )
      processCopyItem(copyDef, keyword, values);

    // Source and destination are the only required keywords, and they are checked only after every
    // item has been applied.
    if ( copyDef.sourceDatabase() == null )
      throw new InvalidCommandArgumentException(CommandlineResources.
        format(CommandlineResources.INVALID_COMMAND, "-sourcedb"));

    if ( copyDef.destDatabase() == null )
      throw new InvalidCommandArgumentException(CommandlineResources.
        format(CommandlineResources.INVALID_COMMAND, "-destdb"));

    return copyDef;
  }

  /**
   Expands the copy definition; replaces any -DEFFILE values with file contents.
   */
  private List<String> expandCopyDefinition(String[] args) 
    throws InvalidCommandArgumentException {
    List<String> allItems = new ArrayList<String>();

    // Starting at 1 skips the command name.
    int i = 1;

    while ( i < args.length ) {
      String arg = args[i++];

      if ( "-DEFFILE".equalsIgnoreCase(arg) ) { /* open the file */
        // -DEFFILE must be followed by a file name.
        if ( i >= args.length )
          throw new InvalidCommandArgumentException(CommandlineResources.
            format(CommandlineResources.INVALID_COMMAND, arg));

        String file = args[i++];

        try {
          BufferedReader reader = new BufferedReader(new FileReader(new File(file)));

          for ( String line = reader.readLine(); line != null; ) {
            // Blank lines and lines starting with # are skipped; a # later in a line is ordinary
            // text.
            if ( line.equals("") || line.startsWith("#") ) {
              line = reader.readLine();
              continue;
            }

            StringBuilder buffer = null;
            // An opening quote starts a buffer that collects every token, spaces included, until a
            // lone closing quote. A doubled quote inside it adds one literal quote. For example,
            // -where "a = ""x""" yields the items -where and a = "x". Spaces outside quotes are
            // dropped, and "" on its own yields an empty item.
            Deque<String> tokens = tokenizeLine(line);

            while ( !tokens.isEmpty() ) {
              String token = tokens.pop();
               
              if ( buffer != null ) {
                if ( token.equals("\"") ) {
                  if ( tokens.isEmpty() || !tokens.peek().equals("\"") ) {
                    allItems.add(buffer.toString());
                    buffer = null;
                  } else {
                    tokens.pop(); /* get rid of second token */
                    buffer.append("\"");
                  } 
                } else
                  buffer.append(token);
              } else if ( token.equals("\"") ) {
                buffer = new StringBuilder();
              } else if ( !token.equals(" ") )
                allItems.add(token);
            }

            // A quote left open at the end of the line is an error, so a quoted value cannot span
            // lines.
            if ( buffer != null )
              throw new InvalidCommandArgumentException(CommandlineResources.
                format(CommandlineResources.INVALID_COMMAND, line));

            line = reader.readLine();
          }
        } catch ( Exception e ) {
          // Any failure while opening, reading or parsing the file, including the unclosed-quote
          // error above, is rethrown as an invalid-command error naming the file.
          throw new InvalidCommandArgumentException(CommandlineResources.
            format(CommandlineResources.INVALID_COMMAND, file));
        }
      } else
        allItems.add(arg);
    }

    return allItems;
  }

  /**
   Used by expandCopyDefinition to tokenize file contents.
   */
  private Deque<String> tokenizeLine(String line) {
    Deque<String> tokens = new ArrayDeque<String>();
    // With returnDelims true, each space and each quote comes back as its own token; two adjacent
    // spaces give two space tokens.
    StringTokenizer st = new StringTokenizer(line, " \"", true);

    while ( st.hasMoreTokens() )
      tokens.addLast(st.nextToken());

    return tokens;
  }

  /**
   * These fields carry state across processCopyItem calls: -owner and -type set the owner and type
   * for later -object names (defaults null and TABLE), and dbo is the latest object for -column
   * and -where. Nothing in this class resets them.
   */
  private String objectOwner = null;
  private String objectType = "TABLE";
  private CopyDefinition.DBO dbo = null;

  /**
   Processes an individual item (keyword and values) in the copy definition.
   */
  private void processCopyItem(CopyDefinition copyDef, String keyword, 
      List<String> values) throws InvalidCommandArgumentException {
    // Keywords match case-insensitively without the dash, and each branch checks the value count
    // before changing anything.
    if ( "SOURCEDB".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setSourceDatabase(values.get(0));
    } else if ( "DESTDB".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setDestDatabase(values.get(0));
    } else if ( "LOGFILE".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setLogFile(values.get(0));
    } else if ( "SCHEMAS".equalsIgnoreCase(keyword) ) {
      if ( values.size() == 0 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      String[] schemas = new String[values.size()];
      values.toArray(schemas);

      // setCopySchemas keeps a TABLESPACE copy type already set by -tablespace.
      copyDef.setCopySchemas(schemas);
    } else if ( "TABLESPACE".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 2 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setCopyTablespace(values.get(0), values.get(1));
    } else if ( "CONSOLIDATESCHEMA".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 0 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setConsolidateSchemaEnabled(true);
    } else if ( "COPYDDL".equalsIgnoreCase(keyword) ) {
      // COPYDDL takes an optional REPLACE; without it, replace is switched back off, so the last
      // COPYDDL given decides.
      if ( values.size() > 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setCopyDDLEnabled(true);

      if ( values.size() == 1 ) {
        if ( !"REPLACE".equalsIgnoreCase(values.get(0)) )
          throw new InvalidCommandArgumentException(CommandlineResources.
            format(CommandlineResources.INVALID_COMMAND, keyword));

        copyDef.setCopyDDLReplace(true);
      } else
        copyDef.setCopyDDLReplace(false);
    } else if ( "NOCOPYDDL".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 0 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setCopyDDLEnabled(false);
    } else if ( "COPYDATA".equalsIgnoreCase(keyword) ) {
      // COPYDATA works the same way with TRUNCATE.
      if ( values.size() > 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setCopyDataEnabled(true);

      if ( values.size() == 1 ) {
        if ( !"TRUNCATE".equalsIgnoreCase(values.get(0)) )
          throw new InvalidCommandArgumentException(CommandlineResources.
            format(CommandlineResources.INVALID_COMMAND, keyword));

        copyDef.setCopyDataTruncateEnabled(true);
      } else
        copyDef.setCopyDataTruncateEnabled(false);
    } else if ( "NOCOPYDATA".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 0 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setCopyDataEnabled(false);
    } else if ( "GLOBALWHERE".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setGlobalWhere(values.get(0));
    } else if ( "ALLTYPES".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 0 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setAllDDLTypes(true);
    } else if ( "ALLTYPESBUT".equalsIgnoreCase(keyword) ) {
      if ( values.size() < 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      // ALLTYPESBUT and NOTYPESBUT both store the listed types as exclusions and differ only in
      // the all-types flag; whichever comes last sets both the flag and the list.
      copyDef.setAllDDLTypes(true);

      setDDLTypeExclusions(copyDef, values);
    } else if ( "NOTYPESBUT".equalsIgnoreCase(keyword) ) {
      if ( values.size() < 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      copyDef.setAllDDLTypes(false);

      setDDLTypeExclusions(copyDef, values);
    } else if ( "OWNER".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      objectOwner = values.get(0);
    } else if ( "TYPE".equalsIgnoreCase(keyword) ) {
      if ( values.size() != 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      // The type is upper-cased here but only checked against the known types when an -object uses
      // it.
      objectType = values.get(0).toUpperCase();
    } else if ( "OBJECT".equalsIgnoreCase(keyword) ) {
      if ( values.size() < 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      // Each name becomes its own definition with the current owner and type. For example, -type
      // view -object v1 v2 adds two VIEW entries and leaves dbo at v2.
      for ( String name : values ) {
        try {
          dbo = copyDef.addObjectDef(objectType, objectOwner, name);
        } catch ( IllegalArgumentException e ) {
          // The DBO constructor rejects an unknown type with the type as its message, which is
          // carried into this error.
          throw new InvalidCommandArgumentException(CommandlineResources.
            format(CommandlineResources.INVALID_COMMAND, e.getMessage()));
        }
      }
    } else if ( "COLUMN".equalsIgnoreCase(keyword) ) {
      // -column and -where need an earlier -object and apply only to the most recent definition.
      // Columns accumulate across repeated -column items, while a later -where replaces the
      // earlier one.
      if ( dbo == null || values.size() < 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      for ( String column : values )
        dbo.columns().add(column);
    } else if ( "WHERE".equalsIgnoreCase(keyword) ) {
      if ( dbo == null || values.size() != 1 )
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, keyword));

      dbo.setWhere(values.get(0));
    } else
      throw new InvalidCommandArgumentException(CommandlineResources.
        format(CommandlineResources.INVALID_COMMAND, keyword));
  }

  /**
   Sets the DDL type exclusions, checking for validity.
   */ 
  private void setDDLTypeExclusions(CopyDefinition copyDef, List<String> values) 
    throws InvalidCommandArgumentException {
    // A new list is built because the caller clears and reuses values after this returns, while
    // CopyDefinition keeps the list it is given.
    List<String> ddlTypes = new ArrayList<String>();

    for ( String value : values ) {
      try {
        ddlTypes.add(value.toUpperCase());
      } catch ( IllegalArgumentException e ) {
        throw new InvalidCommandArgumentException(CommandlineResources.
          format(CommandlineResources.INVALID_COMMAND, value));
      }
    }

    try {
      // Validation happens inside CopyDefinition.setDDLTypeExclusions, whose exception message is
      // the first unknown type.
      copyDef.setDDLTypeExclusions(ddlTypes);
    } catch ( IllegalArgumentException e ) {
      throw new InvalidCommandArgumentException(CommandlineResources.
        format(CommandlineResources.INVALID_COMMAND, e.getMessage()));
    }
  }
}
