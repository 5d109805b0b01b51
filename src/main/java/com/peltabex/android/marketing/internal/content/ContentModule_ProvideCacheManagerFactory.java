/*
 * Wraps ContentModule's cache-manager method as a Dagger Factory, so the component can call get()
 * to obtain a CacheManager built from the current PeltabexContext.
 */
package com.peltabex.android.marketing.internal.content;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.marketing.internal.cache.CacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the CacheManager from ContentModule. The PeltabexContext is read from its provider on
 * every get(), not captured at construction.
 */
public final class ContentModule_ProvideCacheManagerFactory implements Factory<CacheManager> {
  private final ContentModule module;

  private final Provider<PeltabexContext> peltabexProvider;

  public ContentModule_ProvideCacheManagerFactory(
      ContentModule module, Provider<PeltabexContext> peltabexProvider) {
    // These asserts only run when the JVM enables assertions; otherwise a null module or provider
    // goes unchecked until get() dereferences it.
    assert module != null;
    this.module = module;
    assert peltabexProvider != null;
    this.peltabexProvider = peltabexProvider;
  }

  @Override
  public CacheManager get() {
    // A null result from the module becomes a NullPointerException carrying this message instead
    // of being handed to the caller.
    return Preconditions.checkNotNull(
        module.provideCacheManager(peltabexProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CacheManager> create(
      ContentModule module, Provider<PeltabexContext> peltabexProvider) {
    return new ContentModule_ProvideCacheManagerFactory(module, peltabexProvider);
  }

  /** Proxies {@link ContentModule#provideCacheManager(PeltabexContext)}. */
  public static CacheManager proxyProvideCacheManager(
      ContentModule instance, PeltabexContext peltabex) {
    // Calls the module directly, without the null check that get() applies.
    return instance.provideCacheManager(peltabex);
  }
}
