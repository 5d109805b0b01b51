/*
 * Supplies a NoViewContentMediator to Dagger by delegating each get() to ContentModule, which
 * needs no other dependencies.
 */
package com.peltabex.android.marketing.internal.content;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentModule_ProvideNoViewContentMediatorFactory
    implements Factory<NoViewContentMediator> {
  private final ContentModule module;

  public ContentModule_ProvideNoViewContentMediatorFactory(ContentModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public NoViewContentMediator get() {
    // checkNotNull raises a NullPointerException with the message below if the module returns
    // null, so callers of get() never receive null.
    return Preconditions.checkNotNull(
        module.provideNoViewContentMediator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NoViewContentMediator> create(ContentModule module) {
    return new ContentModule_ProvideNoViewContentMediatorFactory(module);
  }

  /** Proxies {@link ContentModule#provideNoViewContentMediator()}. */
  public static NoViewContentMediator proxyProvideNoViewContentMediator(ContentModule instance) {
    // Unlike get(), returns whatever the module gives, null included.
    return instance.provideNoViewContentMediator();
  }
}
