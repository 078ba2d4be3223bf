/*
 * Binds CalendarFragment's two PushItemView rows, show_calendar and notify_calendar, from the
 * given root. The lookup throws if either id is missing or is not a PushItemView. unbind nulls
 * both fields and throws if called twice.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class CalendarFragment_ViewBinding implements Unbinder {
  private CalendarFragment target;

  public CalendarFragment_ViewBinding(CalendarFragment target, View source) {
    this.target = target;

    target.mShowCalendar = Utils.findRequiredViewAsType(source, R.id.show_calendar, "field 'mShowCalendar'", PushItemView.class);
    target.mNotifyCalendar = Utils.findRequiredViewAsType(source, R.id.notify_calendar, "field 'mNotifyCalendar'", PushItemView.class);
  }

  @Override
  public void unbind() {
    CalendarFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mShowCalendar = null;
    target.mNotifyCalendar = null;
  }
}
