/*
 * Sets the marketplace API and partner block provider fields on a PeltabexMarketplaceExtension by
 * calling get() on two providers captured at construction. The instance path is create() followed
 * by injectMembers(). The two static helpers each set one field from a provider passed in per call
 * and do not check the instance for null.
 */
package com.peltabex.android;

import com.peltabex.android.marketplace.PeltabexMarketplaceApi;
import com.peltabex.android.marketplace.internal.partner.data.provider.PartnerBlockProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the two injected fields of an PeltabexMarketplaceExtension from their providers.
 */
public final class PeltabexMarketplaceExtension_MembersInjector implements MembersInjector<PeltabexMarketplaceExtension> {
  private final Provider<PeltabexMarketplaceApi> mMarketplaceApiProvider;
  private final Provider<PartnerBlockProvider> mPartnerBlockProvider;

  public PeltabexMarketplaceExtension_MembersInjector(Provider<PeltabexMarketplaceApi> mMarketplaceApiProvider, Provider<PartnerBlockProvider> mPartnerBlockProvider) {  
    // The assert checks run only when assertions are enabled, so a null provider can otherwise be
    // stored here and fail later with a NullPointerException on get().
    assert mMarketplaceApiProvider != null;
    this.mMarketplaceApiProvider = mMarketplaceApiProvider;
    assert mPartnerBlockProvider != null;
    this.mPartnerBlockProvider = mPartnerBlockProvider;
  }

  /**
   * Rejects a null instance with an explicit message before either provider is asked for a value.
   */
  @Override
  public void injectMembers(PeltabexMarketplaceExtension instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so whether two extensions share one object depends on how
    // the provider is scoped.
    instance.mMarketplaceApi = mMarketplaceApiProvider.get();
    instance.mPartnerBlockProvider = mPartnerBlockProvider.get();
  }

  public static MembersInjector<PeltabexMarketplaceExtension> create(Provider<PeltabexMarketplaceApi> mMarketplaceApiProvider, Provider<PartnerBlockProvider> mPartnerBlockProvider) {  
      return new PeltabexMarketplaceExtension_MembersInjector(mMarketplaceApiProvider, mPartnerBlockProvider);
  }

  /**
   * Sets only mMarketplaceApi; a null instance throws a NullPointerException at the field write.
   */
  public static void injectMMarketplaceApi(PeltabexMarketplaceExtension instance, Provider<PeltabexMarketplaceApi> mMarketplaceApiProvider) {
    instance.mMarketplaceApi = mMarketplaceApiProvider.get();
  }

  public static void injectMPartnerBlockProvider(PeltabexMarketplaceExtension instance, Provider<PartnerBlockProvider> mPartnerBlockProvider) {
    instance.mPartnerBlockProvider = mPartnerBlockProvider.get();
  }
}
