/* Stand-in for the IDE's Close command: closes the context's node and tells the views. */
package oracle.ide.cmd;

import oracle.ide.controller.Command;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;

public class CloseNodeCommand extends Command {
    @Override
    public int doit() {
        Node node = getContext().getNode();
        if (node != null) {
            node.close();
            UpdateMessage.fireObjectClosed(node);
        }
        return 0;
    }
}
