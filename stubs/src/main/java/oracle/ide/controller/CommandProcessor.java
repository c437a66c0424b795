/* Stand-in for the IDE's command processor: creates commands by class name and runs them. */
package oracle.ide.controller;

import oracle.ide.Context;

public class CommandProcessor {
    private static final CommandProcessor INSTANCE = new CommandProcessor();

    public static CommandProcessor getInstance() {
        return INSTANCE;
    }

    public static Command createCommand(String className, Context context) {
        try {
            Command cmd = (Command) Class.forName(className).getDeclaredConstructor().newInstance();
            cmd.setContext(context);
            return cmd;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    public int invoke(Command cmd) throws Exception {
        return cmd.doit();
    }
}
