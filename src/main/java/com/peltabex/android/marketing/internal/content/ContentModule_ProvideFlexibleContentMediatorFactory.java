/*
 * Lets Dagger obtain a FlexibleInAppContentMediator by calling ContentModule's no-argument
 * provider method on each get(); create() and the static proxy are two other ways to reach the
 * same method.
 */
package com.peltabex.android.marketing.internal.content;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentModule_ProvideFlexibleContentMediatorFactory
    implements Factory<FlexibleInAppContentMediator> {
  private final ContentModule module;

  public ContentModule_ProvideFlexibleContentMediatorFactory(ContentModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FlexibleInAppContentMediator get() {
    // The null check runs on every call, so a module that returns null fails here with a
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideFlexibleContentMediator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FlexibleInAppContentMediator> create(ContentModule module) {
    return new ContentModule_ProvideFlexibleContentMediatorFactory(module);
  }

  /** Proxies {@link ContentModule#provideFlexibleContentMediator()}. */
  public static FlexibleInAppContentMediator proxyProvideFlexibleContentMediator(
      ContentModule instance) {
    return instance.provideFlexibleContentMediator();
  }
}
