/*
 * Reuses the shared schedule-options page for export and only overrides the exit transition, so
 * leaving it always goes to "Fin".
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.common.CommonScheduleOptions;


@SuppressWarnings("serial")
public class DpExpWizScheduleOptions extends CommonScheduleOptions {

	private static final long serialVersionUID = 1L;

	@Override
	public Object getExitTransition() {
		return "Fin";
	}
}
