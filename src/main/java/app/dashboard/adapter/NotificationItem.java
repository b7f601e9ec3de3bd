package app.dashboard.adapter;

/**
 * One notification shown in the file manager's notification list.
 */
public class NotificationItem {
  public String title;
  public String message;
  /**
   * Optional; a null or empty date drops both the date and its " - " separator.
   */
  public String date;
}
