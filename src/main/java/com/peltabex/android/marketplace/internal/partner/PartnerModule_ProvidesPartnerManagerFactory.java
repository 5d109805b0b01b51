/*
 * Adapts PartnerModule.providesPartnerManager to Dagger's Factory interface, pulling a
 * PeltabexContext from its provider on every get() and passing it to the module method.
 */
package com.peltabex.android.marketplace.internal.partner;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.marketplace.internal.partner.manager.PartnerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PartnerModule_ProvidesPartnerManagerFactory implements Factory<PartnerManager> {
	private final PartnerModule module;
	private final Provider<PeltabexContext> peltabexProvider;

	public PartnerModule_ProvidesPartnerManagerFactory(PartnerModule module,
			Provider<PeltabexContext> peltabexProvider) {
		assert module != null;
		this.module = module;
		assert peltabexProvider != null;
		this.peltabexProvider = peltabexProvider;
	}

	@Override public PartnerManager get() {
		// Each call builds a new PartnerManager, which subscribes to the data store and starts a
		// config fetch, so uncached repeated calls repeat those side effects; a null result throws
		// with this message.
		return Preconditions.checkNotNull(
				module.providesPartnerManager(peltabexProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<PartnerManager> create(PartnerModule module,
			Provider<PeltabexContext> peltabexProvider) {
		return new PartnerModule_ProvidesPartnerManagerFactory(module, peltabexProvider);
	}
}
