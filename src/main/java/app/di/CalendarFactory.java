package app.di;

import java.util.Calendar;

import e.b.d_2;
import e.b.h_2;

public final class CalendarFactory implements d_2<Calendar> {
  private final ServiceModule module;

  public CalendarFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public Calendar get() {
    // Returns a fresh Calendar at the current time on each call. A cached one will not update.
    return provideCalendar(module);
  }

  public static CalendarFactory create(ServiceModule module) {
    return new CalendarFactory(module);
  }

  public static Calendar provideCalendar(ServiceModule module) {
    return h_2
        .a(module.provideCalendar(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
