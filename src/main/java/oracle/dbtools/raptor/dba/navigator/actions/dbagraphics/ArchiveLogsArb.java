/*
 * Gives static access to the localized strings, images, icons and integers of the ArchiveLogsArb
 * bundle. It does so through one instance created when the class loads, and each static method
 * forwards to that instance's MessagesBase implementation.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ArchiveLogsArb extends MessagesBase {
	
	/**
	 * The value equals the name, so the constant can be passed straight to getString.
	 */
	public final static String ArchiveLogs_Label = "ArchiveLogs_Label";
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dba.navigator.actions.dbagraphics.ArchiveLogsArb";

	private static final ArchiveLogsArb m_InstanceHolder = new ArchiveLogsArb();

	/**
	 * Private, so m_InstanceHolder stays the only instance.
	 */
	private ArchiveLogsArb() {
		super(BUNDLE_NAME, ArchiveLogsArb.class.getClassLoader());
	}

	public static ResourceBundle getBundle()								{ return m_InstanceHolder.getResourceBundle(); }
	public static String getString(String p_key)							{ return m_InstanceHolder.getStringImpl(p_key); }
	/**
	 * Alias for getString.
	 */
	public static String get(String p_key)									{ return ArchiveLogsArb.getString(p_key); }
	public static Image getImage(String p_key)								{ return m_InstanceHolder.getImageImpl(p_key); }
	public static String format(String p_key, Object... values)				{ return m_InstanceHolder.formatImpl(p_key, values); }
	public static Icon getIcon(String p_key)								{ return m_InstanceHolder.getIconImpl(p_key); }
	public static Integer getInteger(String p_key)							{ return m_InstanceHolder.getIntegerImpl(p_key); }

}
