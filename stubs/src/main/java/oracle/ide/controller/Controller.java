/* Stand-in for the IDE's command controller: handles and enables the commands of a view or of the IDE. */
package oracle.ide.controller;

import oracle.ide.Context;

public interface Controller {
    boolean handleEvent(IdeAction action, Context context);

    boolean update(IdeAction action, Context context);
}
