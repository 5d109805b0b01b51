/*
 * Adapts ContentModule's billing-connection method to Dagger's Factory interface: get() pulls a
 * PeltabexContext from the injected provider and hands it to the module, whose result is returned
 * only if it is non-null.
 */
package com.peltabex.android.marketing.internal.content;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.marketing.internal.billboard.InAppBillingConnection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies InAppBillingConnection from ContentModule. The PeltabexContext is fetched from its
 * provider at each get(), not captured when the factory is built.
 */
public final class ContentModule_ProvideInAppBillingConnectionFactory
    implements Factory<InAppBillingConnection> {
  private final ContentModule module;

  private final Provider<PeltabexContext> peltabexProvider;

  public ContentModule_ProvideInAppBillingConnectionFactory(
      ContentModule module, Provider<PeltabexContext> peltabexProvider) {
    // Assertions are checked only when enabled at runtime, so with them off a null argument
    // surfaces later as a NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert peltabexProvider != null;
    this.peltabexProvider = peltabexProvider;
  }

  @Override
  public InAppBillingConnection get() {
    // Each call asks the module again, so whether callers share one connection depends on
    // ContentModule and any scoping around this factory.
    return Preconditions.checkNotNull(
        module.provideInAppBillingConnection(peltabexProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InAppBillingConnection> create(
      ContentModule module, Provider<PeltabexContext> peltabexProvider) {
    return new ContentModule_ProvideInAppBillingConnectionFactory(module, peltabexProvider);
  }

  /** Proxies {@link ContentModule#provideInAppBillingConnection(PeltabexContext)}. */
  public static InAppBillingConnection proxyProvideInAppBillingConnection(
      ContentModule instance, PeltabexContext peltabex) {
    // Skips the non-null check that get() performs.
    return instance.provideInAppBillingConnection(peltabex);
  }
}
