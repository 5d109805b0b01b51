/*
 * Hands out PauseableTimer instances from ContentModule through Dagger's Factory interface, and
 * each get() calls the module again.
 */
package com.peltabex.android.marketing.internal.content;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentModule_ProvidePauseableTimerFactory implements Factory<PauseableTimer> {
  private final ContentModule module;

  public ContentModule_ProvidePauseableTimerFactory(ContentModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PauseableTimer get() {
    // Throws a NullPointerException with this message when the module yields null.
    return Preconditions.checkNotNull(
        module.providePauseableTimer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PauseableTimer> create(ContentModule module) {
    return new ContentModule_ProvidePauseableTimerFactory(module);
  }

  /** Proxies {@link ContentModule#providePauseableTimer()}. */
  public static PauseableTimer proxyProvidePauseableTimer(ContentModule instance) {
    // Bypasses the null check and returns the module's value as is.
    return instance.providePauseableTimer();
  }
}
