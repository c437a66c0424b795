/* Stand-in for the IDE's calendar button: pops up a month calendar; choosing a day sets the date (property "date"). */
package oracle.javatools.ui.calendar;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import oracle.javatools.ui.PopupButton;

public class CalendarPopupButton extends PopupButton {
    public static final String DATE_PROPERTY = "date";

    private final JPanel m_content = new JPanel(new BorderLayout());
    private final JLabel m_month = new JLabel("", SwingConstants.CENTER);
    private final JPanel m_days = new JPanel(new GridLayout(0, 7, 1, 1));
    /** The month shown in the popup. */
    private final Calendar m_shown = Calendar.getInstance();
    private Date m_date = new Date();
    private TimeZone m_timeZone = TimeZone.getDefault();

    public CalendarPopupButton() {
        super("...");
        setMargin(new Insets(1, 4, 1, 4));
        JButton prev = new JButton("<");
        JButton next = new JButton(">");
        prev.addActionListener(e -> moveMonth(-1));
        next.addActionListener(e -> moveMonth(1));
        JPanel header = new JPanel(new BorderLayout());
        header.add(prev, BorderLayout.WEST);
        header.add(m_month, BorderLayout.CENTER);
        header.add(next, BorderLayout.EAST);
        m_content.add(header, BorderLayout.NORTH);
        m_content.add(m_days, BorderLayout.CENTER);
        setPopupContent(m_content);
    }

    public Date getDate() {
        return m_date;
    }

    /** Sets the date the calendar starts from; fires "date" when it changes. */
    public void setDate(Date date) {
        Date old = m_date;
        m_date = date == null ? new Date() : date;
        firePropertyChange(DATE_PROPERTY, old, m_date);
    }

    /** The zone in which days are counted. */
    public void setTimeZone(TimeZone timeZone) {
        m_timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    @Override
    protected void showPopup() {
        m_shown.setTimeZone(m_timeZone);
        m_shown.setTime(m_date);
        fillMonth();
        super.showPopup();
    }

    private void moveMonth(int by) {
        m_shown.add(Calendar.MONTH, by);
        fillMonth();
        m_content.revalidate();
        m_content.repaint();
    }

    private void fillMonth() {
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
        monthFormat.setTimeZone(m_timeZone);
        m_month.setText(monthFormat.format(m_shown.getTime()));
        m_days.removeAll();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = m_shown.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            m_days.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
        }
        Calendar day = (Calendar) m_shown.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int blanks = (day.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            m_days.add(new JLabel());
        }
        Calendar current = Calendar.getInstance(m_timeZone);
        current.setTime(m_date);
        int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= last; d++) {
            final int dayOfMonth = d;
            JButton b = new JButton(String.valueOf(d));
            b.setMargin(new Insets(1, 1, 1, 1));
            b.setSelected(current.get(Calendar.YEAR) == m_shown.get(Calendar.YEAR)
                          && current.get(Calendar.MONTH) == m_shown.get(Calendar.MONTH)
                          && current.get(Calendar.DAY_OF_MONTH) == d);
            b.addActionListener(e -> chooseDay(dayOfMonth));
            m_days.add(b);
        }
    }

    /** Keeps the time of day of the current date, takes the chosen day. */
    private void chooseDay(int dayOfMonth) {
        Calendar chosen = Calendar.getInstance(m_timeZone);
        chosen.setTime(m_date);
        chosen.set(m_shown.get(Calendar.YEAR), m_shown.get(Calendar.MONTH), dayOfMonth);
        hidePopup();
        setDate(chosen.getTime());
    }
}
