/*
 * Supplies panels with a metrics channel, a connection and its name, a user name and named string
 * attributes.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.panel;

import java.sql.Connection;

import oracle.dbtools.raptor.metrics.engine.DXChannel;

public interface PanelContext {
    public DXChannel getChannel();

    public String getConnectionName();

    public Connection getConnection();

    public String getUserName();

    public String getAttribute(String name);
}
