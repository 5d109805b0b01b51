/*
 * Builds a Mediation by passing a PeltabexContext and a MediationContentMediator, each taken from
 * its provider, to the module's provideMediation. Both providers are asked again on every get()
 * and nothing is cached here, so reusing one instance depends on whoever wraps this factory.
 */
package com.peltabex.android.mediation.internal;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.mediation.internal.content.MediationContentMediator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediationModule_ProvideMediationFactory implements Factory<Mediation> {
  private final MediationModule module;

  private final Provider<PeltabexContext> peltabexProvider;

  private final Provider<MediationContentMediator> mediatorProvider;

  public MediationModule_ProvideMediationFactory(MediationModule module, Provider<PeltabexContext> peltabexProvider, Provider<MediationContentMediator> mediatorProvider) {
    assert module != null;
    this.module = module;
    assert peltabexProvider != null;
    this.peltabexProvider = peltabexProvider;
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
  }

  @Override
  public Mediation get() {
    // The context provider is called before the mediator provider, in argument order. A null
    // result from the module method throws a NullPointerException with this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(
        module.provideMediation(peltabexProvider.get(), mediatorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Does the same as the constructor, but returns the result typed as the Factory interface.
   */
  public static Factory<Mediation> create(MediationModule module, Provider<PeltabexContext> peltabexProvider, Provider<MediationContentMediator> mediatorProvider) {
    return new MediationModule_ProvideMediationFactory(module, peltabexProvider, mediatorProvider);
  }
}
