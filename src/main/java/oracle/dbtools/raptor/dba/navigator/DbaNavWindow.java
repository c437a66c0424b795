/*
 * Navigator window for the DBA view, with its tree rooted at the Databases singleton and commands
 * routed to a DbaNavController. Tab and title share one localised string. After the root is
 * expanded its first level is expanded too, and the root itself can never be collapsed, so
 * connection nodes stay in view. Tree updates for connection events find the node for a connection
 * name through Databases without creating one.
 */
package oracle.dbtools.raptor.dba.navigator;

import oracle.dbtools.raptor.navigator.db.CoreDBNavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBTreeUpdater;
import oracle.dbtools.raptor.navigator.db.UIUpdater;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.controller.Controller;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;

    public class DbaNavWindow extends CoreDBNavigatorWindow
    {
        protected DbaNavWindow(ViewId viewId) {
            super(viewId);
        }

        protected Controller createController() {
            return new DbaNavController();
        }
       
        public String getTabName() {
            return Messages.getString("DbaNavWindow.0"); //$NON-NLS-1$
        }

        public String getTitleName() {
            return Messages.getString("DbaNavWindow.0"); //$NON-NLS-1$
        }

        @Override
        public void expandVisibleRoot(NavigatorTree tree) {
            super.expandVisibleRoot(tree);

            // also expand the first level nodes
            tree.expand(tree.getRoot(),
                                    false /*don't expand ancestors*/);
                                    
        }

        protected Element getRootElement() {
            return Databases.getInstance();
        }

        public HelpInfo getHelpInfo() {
            return new HelpInfo("f1_idedbanavigator_html");              
        }

        protected UIUpdater getTreeUpdater() {
           return  new DBTreeUpdater(DbaNavigatorAddin.FACTORY_ID, this) {
                // Passing false means no node is created for an unknown name, and this method then
                // returns null.
                protected NavigatorTreeNode getConnectionNode(String name) {
                    DbaConnection conn = Databases.getConnectionNode(name, false);
                    if (conn == null) {
                        return null;
                    } else {
                        NavigatorTree tree = getTree();
                        // Searches from the root for the tree node that wraps this connection
                        // element.
                        return tree.findTreeNode(conn, tree.getRoot());
                    }   
                }
            };
        }
        
        public boolean canCollapse(NavigatorTreeNode node) {
            NavigatorTree tree = getTree();
            if (node == tree.getRoot()) {
                return false;
            }
            return true;
        }

}
