/*
 * Sets the mMediation field of a PeltabexMediationExtension by calling get() on a provider
 * captured at construction. Use create() and injectMembers() for the instance path; the static
 * helper sets the field from a provider passed per call and skips the null check.
 */
package com.peltabex.android;

import com.peltabex.android.mediation.internal.Mediation;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills mMediation on an PeltabexMediationExtension from its provider.
 */
public final class PeltabexMediationExtension_MembersInjector implements MembersInjector<PeltabexMediationExtension> {
  private final Provider<Mediation> mMediationProvider;

  public PeltabexMediationExtension_MembersInjector(Provider<Mediation> mMediationProvider) {  
    // Checked only when assertions are enabled; otherwise a null provider fails on the first
    // get().
    assert mMediationProvider != null;
    this.mMediationProvider = mMediationProvider;
  }

  @Override
  public void injectMembers(PeltabexMediationExtension instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() runs on every injection, so the Mediation object received depends on the provider's
    // scoping.
    instance.mMediation = mMediationProvider.get();
  }

  public static MembersInjector<PeltabexMediationExtension> create(Provider<Mediation> mMediationProvider) {  
      return new PeltabexMediationExtension_MembersInjector(mMediationProvider);
  }

  public static void injectMMediation(PeltabexMediationExtension instance, Provider<Mediation> mMediationProvider) {
    instance.mMediation = mMediationProvider.get();
  }
}
