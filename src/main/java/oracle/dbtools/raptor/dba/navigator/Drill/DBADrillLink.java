/*
 * Drill link that opens a DBA navigator node. Owner, type, name and connection are filled through
 * setArgs or the setters, and performDrill builds a "sqldev.dbanav" URL from them and navigates to
 * it.
 */
package oracle.dbtools.raptor.dba.navigator.Drill;

import java.net.URL;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.controls.grid.IDrillLink;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;

public class DBADrillLink implements IDrillLink {

    protected String _name;
    protected String _type;
    protected String _owner;
    protected String _conn;
    
    public DBADrillLink() {
        
    }
    
    @Override
    public void setArgs(String[] args) {
        // The array needs at least three entries, in the order owner, type, name. The connection
        // is not set here and must come from setConnName.
        _owner = args[0];
        _type = args[1];
        _name = args[2];
    }
    @Override
    public void performDrill() {
    		URL url = DBAURLFormatHelper.getURL("sqldev.dbanav", _conn, null, _owner, _type); //$NON-NLS-1$
    		// With a name, the URL is extended to the named object; without one, it stays at the
    		// owner and type level.
    		if (_name!=null) url = DBAURLFormatHelper.getURL(url,  _name); 
        IdentifierDefinitionLookup.goTo(url, false);
    }
    
    public void setConnName(String connName){
    		_conn = connName;
    }
    public void setName(String name){
    		_name = name;
    }
    
    public void setOwner(String owner){
    		_owner = owner;
    }
    
    public void setType(String type){
    		_type = type;
    }
}
