/*
 * Supplies a Calendar from ServiceModule on every get(), with no context dependency.
 */
package app.di;

import java.util.Calendar;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CalendarFactory implements Factory<Calendar> {
  private final ServiceModule module;

  public CalendarFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public Calendar get() {
    return provideCalendar(module);
  }

  public static CalendarFactory create(ServiceModule module) {
    return new CalendarFactory(module);
  }

  /**
   * The module calls Calendar.getInstance(), so each call yields a new Calendar set to the current
   * time in the default zone and locale.
   */
  public static Calendar provideCalendar(ServiceModule module) {
    return Preconditions
        .checkNotNull(module.provideCalendar(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
