/*
 * Writes the mPeltabex and mContentStore fields of a BillboardManagementService from two providers
 * captured at construction. create() and injectMembers() form the instance path. The two static
 * helpers each set one field from a provider passed per call and skip the null check on the
 * instance.
 */
package com.peltabex.android.marketing.internal.billboard;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.marketing.internal.content.MarketingContentStore;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the service's mPeltabex and mContentStore fields from their providers.
 */
public final class BillboardManagementService_MembersInjector implements MembersInjector<BillboardManagementService> {
  private final Provider<PeltabexContext> mPeltabexProvider;
  private final Provider<MarketingContentStore> mContentStoreProvider;

  public BillboardManagementService_MembersInjector(Provider<PeltabexContext> mPeltabexProvider, Provider<MarketingContentStore> mContentStoreProvider) {  
    // Checked only when assertions are enabled; otherwise a null provider is stored and fails on
    // the first get().
    assert mPeltabexProvider != null;
    this.mPeltabexProvider = mPeltabexProvider;
    assert mContentStoreProvider != null;
    this.mContentStoreProvider = mContentStoreProvider;
  }

  @Override
  public void injectMembers(BillboardManagementService instance) {
    // Rejects a null service with an explicit message before either field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both get() calls run on every injection, with mPeltabex set before mContentStore.
    instance.mPeltabex = mPeltabexProvider.get();
    instance.mContentStore = mContentStoreProvider.get();
  }

  public static MembersInjector<BillboardManagementService> create(Provider<PeltabexContext> mPeltabexProvider, Provider<MarketingContentStore> mContentStoreProvider) {  
      return new BillboardManagementService_MembersInjector(mPeltabexProvider, mContentStoreProvider);
  }

  /**
   * get() is called on every invocation, so a repeat call may replace mPeltabex with a different
   * object, depending on provider scope.
   */
  public static void injectMPeltabex(BillboardManagementService instance, Provider<PeltabexContext> mPeltabexProvider) {
    instance.mPeltabex = mPeltabexProvider.get();
  }

  /**
   * Setting mContentStore alone leaves mPeltabex unchanged, yet onStartCommand tests only
   * mPeltabex before using the store, so both fields need to be set.
   */
  public static void injectMContentStore(BillboardManagementService instance, Provider<MarketingContentStore> mContentStoreProvider) {
    instance.mContentStore = mContentStoreProvider.get();
  }
}
