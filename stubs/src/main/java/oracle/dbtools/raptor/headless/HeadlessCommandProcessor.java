/* Stand-in for the host's command-line command processor: it turns the arguments of its command into a task. */
package oracle.dbtools.raptor.headless;

public interface HeadlessCommandProcessor {
    /** The task the arguments ask for, or null when nothing is left to run (usage or help was printed). */
    HeadlessTask<?> parseCommandArguments(HeadlessCore core, String... args) throws InvalidCommandArgumentException;

    String getUsageString();
}
