package com.peltabex.android.mediation.internal;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.mediation.internal.content.MediationContentMediator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the module's content mediator. The PeltabexContext provider is asked again on every
 * get() and nothing is cached here, so any single-instance behaviour has to come from whoever
 * wraps this factory.
 */
public final class MediationModule_ProvideMediationContentMediatorFactory implements Factory<MediationContentMediator> {
  private final MediationModule module;

  private final Provider<PeltabexContext> peltabexProvider;

  public MediationModule_ProvideMediationContentMediatorFactory(MediationModule module, Provider<PeltabexContext> peltabexProvider) {
    assert module != null;
    this.module = module;
    assert peltabexProvider != null;
    this.peltabexProvider = peltabexProvider;
  }

  @Override
  public MediationContentMediator get() {
    // If the module returns null, this throws here, so the null never reaches an injection site.
    return Preconditions.checkNotNull(
        module.provideMediationContentMediator(peltabexProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MediationContentMediator> create(MediationModule module, Provider<PeltabexContext> peltabexProvider) {
    return new MediationModule_ProvideMediationContentMediatorFactory(module, peltabexProvider);
  }
}
