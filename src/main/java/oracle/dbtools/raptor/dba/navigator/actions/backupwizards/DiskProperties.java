/*
 * Wraps one DiskEncryptionActionGroup, built once at construction from the given connection and
 * script processor; the getter returns that same instance on every call.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.sql.Connection;

import oracle.dbtools.raptor.dba.navigator.actions.backupjobs.DiskEncryptionActionGroup;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;

public class DiskProperties extends AbstractModelObject
{
  private DiskEncryptionActionGroup _diskEncryptionActionGroup;

  public DiskProperties(Connection conn, RMANScriptProcessorActionControl processor)
  {
    super();

    _diskEncryptionActionGroup = new DiskEncryptionActionGroup(conn, processor);
  }

  public DiskEncryptionActionGroup getDiskEncryptionActionGroup()
  {
    return _diskEncryptionActionGroup;
  }
}
