/*
 * Offers a form for a workload repository baseline template and writes the matching
 * CREATE_BASELINE_TEMPLATE block. The Repeating checkbox chooses between two call shapes. A
 * repeating template passes day of week, hour and duration and uses the name as
 * baseline_name_prefix; a single one passes the name as baseline_name. A listener on the checkbox
 * turns the three repeating-only controls on or off, and getScript reads every value back from
 * ActionDialog.Values under the same keys the controls were built with.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.TemporalActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class CreateBaselineTemplateAction extends ActionDialog {
   /**
    * Each key names a control in createControls and is used again to look up its value in
    * getScript, so both sides must use the same constant.
    */
   private final static String TEMPLATE_NAME = "TemplateName";
   private final static String REPEATING     = "Repeating";
   private final static String START_TIME    = "StartTime";
   private final static String END_TIME      = "EndTime";
   private final static String EXPIRATION    = "Expiration";
   private final static String DAY_OF_WEEK   = "DayOfWeek";
   private final static String HOUR_IN_DAY   = "HourInDay";
   private final static String DURATION      = "Duration";

   protected String getTitle() {
      return DbaNavigatorResources.getString("CREATE_BASELINE_TEMPLATE_TITLE");
   }

   protected List<ActionControl> createControls(final Connection conn) {
      TextBoxActionControl templateNameCtl = new TextBoxActionControl(TEMPLATE_NAME, DbaNavigatorResources.getString("TEMPLATE_NAME_LABEL"), "");
      // Both time pickers format as year-month-day hours:minutes:seconds, and getScript puts that
      // text unchanged inside TO_DATE.
      TemporalActionControl startTimeCtl = new TemporalActionControl(START_TIME, DbaNavigatorResources.getString("START_TIME_LABEL"),
                                                                                     new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
      TemporalActionControl endTimeCtl   = new TemporalActionControl(END_TIME,   DbaNavigatorResources.getString("END_TIME_LABEL"),
                                                                                     new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
      // Expiration starts at 8 and may go down to 0, which getScript writes as NULL.
      SpinnerActionControl expirationCtl = new SpinnerActionControl(EXPIRATION,  DbaNavigatorResources.getString("EXPIRATION_LABEL"),8,0,Integer.MAX_VALUE,1);

      // Starts checked, so the repeating-only controls begin enabled.
      final ActionControl repeatingCheckBox = new BooleanCheckBoxActionControl(REPEATING, DbaNavigatorResources.getString("REPEATING_LABEL"), true);
      // The items are localized day names; getScript maps the chosen text back to an English day
      // keyword by comparing it with the same resource strings.
      final ComboBoxActionControl dayOfWeekCtl  =
         new ComboBoxActionControl(DAY_OF_WEEK, DbaNavigatorResources.getString("DAY_OF_WEEK_LABEL"),
            new String[] {DbaNavigatorResources.getString("SUNDAY_ITEM"),
                          DbaNavigatorResources.getString("MONDAY_ITEM"),
                          DbaNavigatorResources.getString("TUESDAY_ITEM"),
                          DbaNavigatorResources.getString("WEDNESDAY_ITEM"),
                          DbaNavigatorResources.getString("THURSDAY_ITEM"),
                          DbaNavigatorResources.getString("FRIDAY_ITEM"),
                          DbaNavigatorResources.getString("SATURDAY_ITEM"),},
            DbaNavigatorResources.getString("SUNDAY_ITEM"));
      // Hour in day is limited to 0 through 23. Duration starts at 1 and may rise to
      // Integer.MAX_VALUE.
      final SpinnerActionControl hourInDayCtl   = new SpinnerActionControl(HOUR_IN_DAY,  DbaNavigatorResources.getString("HOUR_IN_DAY_LABEL"),0,0,23,1);
      final SpinnerActionControl durationCtl    = new SpinnerActionControl(DURATION,     DbaNavigatorResources.getString("DURATION_LABEL"),1,0,Integer.MAX_VALUE,1);

      // The checkbox value arrives as text and goes through Boolean.parseBoolean, so only "true",
      // in any case, enables day, hour and duration.
      repeatingCheckBox.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent event) {
            boolean repeating = Boolean.parseBoolean(repeatingCheckBox.getValue().get());
            dayOfWeekCtl.enableUI(repeating);
            hourInDayCtl.enableUI(repeating);
            durationCtl.enableUI(repeating);
         }
      });

      ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
      controls.add(templateNameCtl);
      controls.add(startTimeCtl);
      controls.add(endTimeCtl);
      controls.add(expirationCtl);
      controls.add(repeatingCheckBox);
      controls.add(dayOfWeekCtl);
      controls.add(hourInDayCtl);
      controls.add(durationCtl);

      return controls;
   }

   protected String getScript(ActionDialog.Values values) {
      // The same parse rule applies here: only "true", ignoring case, picks the repeating form.
      boolean repeating = Boolean.parseBoolean(values.get(REPEATING));
      // Name and times are quote-escaped once here and reused in both branches.
      String templateName = escapeLiteral(values.get(TEMPLATE_NAME));
      String startTime = escapeLiteral(values.get(START_TIME));
      String endTime = escapeLiteral(values.get(END_TIME));
      int expiration = Integer.parseInt(values.get(EXPIRATION));

      StringBuffer buffer = new StringBuffer();
      if (repeating) {
         String day_of_week = values.get(DAY_OF_WEEK);
         String dayOfWeek = null;
         // Compares with the resource text of the current locale, so whatever label stands for
         // Monday there becomes MONDAY.
         if (day_of_week.equals(DbaNavigatorResources.getString("SUNDAY_ITEM"))) {
            dayOfWeek = "SUNDAY";
         } else if (day_of_week.equals(DbaNavigatorResources.getString("MONDAY_ITEM"))) {
            dayOfWeek = "MONDAY";
         } else if (day_of_week.equals(DbaNavigatorResources.getString("TUESDAY_ITEM"))) {
            dayOfWeek = "TUESDAY";
         } else if (day_of_week.equals(DbaNavigatorResources.getString("WEDNESDAY_ITEM"))) {
            dayOfWeek = "WEDNESDAY";
         } else if (day_of_week.equals(DbaNavigatorResources.getString("THURSDAY_ITEM"))) {
            dayOfWeek = "THURSDAY";
         } else if (day_of_week.equals(DbaNavigatorResources.getString("FRIDAY_ITEM"))) {
            dayOfWeek = "FRIDAY";
         } else if (day_of_week.equals(DbaNavigatorResources.getString("SATURDAY_ITEM"))) {
            dayOfWeek = "SATURDAY";
         }
         // Hour and duration are parsed only in this branch, so their values are not read when the
         // controls are disabled.
         int hourInDay = Integer.parseInt(values.get(HOUR_IN_DAY));
         int duration  = Integer.parseInt(values.get(DURATION));
         buffer.append("BEGIN\n");
         buffer.append("    DBMS_WORKLOAD_REPOSITORY.CREATE_BASELINE_TEMPLATE(\n");
         buffer.append("       day_of_week => '");
         buffer.append(dayOfWeek);
         buffer.append("',\n");
         buffer.append("       hour_in_day => ");
         buffer.append(hourInDay);
         buffer.append(",\n");
         buffer.append("       duration => ");
         buffer.append(duration);
         buffer.append(",\n");
         buffer.append("       start_time => TO_DATE('");
         buffer.append(startTime);
         buffer.append("', 'YYYY-MM-DD HH24-MI:SS'),\n");
         buffer.append("       end_time => TO_DATE('");
         buffer.append(endTime);
         buffer.append("', 'YYYY-MM-DD HH24-MI:SS'),\n");
         // The same escaped name is used as the prefix for the baselines the template creates and
         // as the template's own name.
         buffer.append("       baseline_name_prefix => '");
         buffer.append(templateName);
         buffer.append("',\n");
         buffer.append("       template_name => '");
         buffer.append(templateName);
         buffer.append("',\n");
         buffer.append("       expiration => ");
         // For example, expiration 0 writes "expiration => NULL" and expiration 8 writes
         // "expiration => 8".
         if (expiration <= 0) {
            buffer.append("NULL");
         } else {
            buffer.append(expiration);
         }
         buffer.append(");\n");
         buffer.append("END;\n");
      } else {
         buffer.append("BEGIN\n");
         buffer.append("    DBMS_WORKLOAD_REPOSITORY.CREATE_BASELINE_TEMPLATE(\n");
         buffer.append("       start_time => TO_DATE('");
         buffer.append(startTime);
         buffer.append("', 'YYYY-MM-DD HH24-MI:SS'),\n");
         buffer.append("       end_time => TO_DATE('");
         buffer.append(endTime);
         buffer.append("', 'YYYY-MM-DD HH24-MI:SS'),\n");
         buffer.append("       baseline_name => '");
         buffer.append(templateName);
         buffer.append("',\n");
         buffer.append("       template_name => '");
         buffer.append(templateName);
         buffer.append("',\n");
         buffer.append("       expiration => ");
         if (expiration <= 0) {
            buffer.append("NULL");
         } else {
            buffer.append(expiration);
         }
         buffer.append(");\n");
         buffer.append("END;\n");
      }
      return buffer.toString();
   }

   /**
    * Doubles each single quote so values can sit inside quoted SQL literals; null stays null.
    */
   private static String escapeLiteral(String value) {
      return value == null ? null : value.replace("'", "''");
   }
}
