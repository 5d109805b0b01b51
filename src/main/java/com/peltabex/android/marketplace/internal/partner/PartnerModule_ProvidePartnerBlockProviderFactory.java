/*
 * Adapts PartnerModule.providePartnerBlockProvider to Dagger's Factory interface. The constructor
 * keeps the module and the providers for the context and the PartnerManager, and each get() pulls
 * both dependencies and passes them to the module method.
 */
package com.peltabex.android.marketplace.internal.partner;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.marketplace.internal.partner.data.provider.PartnerBlockProvider;
import com.peltabex.android.marketplace.internal.partner.manager.PartnerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PartnerModule_ProvidePartnerBlockProviderFactory implements Factory<PartnerBlockProvider> {
	private final PartnerModule module;
	private final Provider<PeltabexContext> peltabexProvider;
	private final Provider<PartnerManager> partnerManagerProvider;

	public PartnerModule_ProvidePartnerBlockProviderFactory(PartnerModule module,
			Provider<PeltabexContext> peltabexProvider,
			Provider<PartnerManager> partnerManagerProvider) {
		// These asserts check the arguments only when the JVM runs with assertions enabled;
		// otherwise a null is stored and fails later, inside get().
		assert module != null;
		this.module = module;
		assert peltabexProvider != null;
		this.peltabexProvider = peltabexProvider;
		assert partnerManagerProvider != null;
		this.partnerManagerProvider = partnerManagerProvider;
	}

	@Override public PartnerBlockProvider get() {
		// A null from the module method throws a NullPointerException with this message instead of
		// reaching the injection site. get() caches nothing itself.
		return Preconditions.checkNotNull(
				module.providePartnerBlockProvider(peltabexProvider.get(), partnerManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<PartnerBlockProvider> create(PartnerModule module,
			Provider<PeltabexContext> peltabexProvider,
			Provider<PartnerManager> partnerManagerProvider) {
		return new PartnerModule_ProvidePartnerBlockProviderFactory(module, peltabexProvider, partnerManagerProvider);
	}
}
