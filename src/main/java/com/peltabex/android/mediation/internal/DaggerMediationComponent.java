/*
 * Builds the mediation object graph and injects it into PeltabexMediationExtension. The Builder
 * requires a BaseMediationModule and supplies a default MediationModule. initialize() wires cached
 * providers in dependency order: the PeltabexContext, then the MediationContentMediator built from
 * it, then Mediation built from both. A members injector holding the Mediation provider sits at
 * the end of that chain, and inject() delegates to it.
 */
package com.peltabex.android.mediation.internal;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.PeltabexMediationExtension;
import com.peltabex.android.PeltabexMediationExtension_MembersInjector;
import com.peltabex.android.mediation.internal.content.MediationContentMediator;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMediationComponent implements MediationComponent {
	private Provider<PeltabexContext> providePeltabexContextProvider;
	private Provider<MediationContentMediator> provideMediationContentMediatorProvider;
	private Provider<Mediation> provideMediationProvider;
	private MembersInjector<PeltabexMediationExtension> peltabexMediationExtensionMembersInjector;

	private DaggerMediationComponent(Builder builder) {
		assert builder != null;
		initialize(builder);
	}

	public static Builder builder() {
		return new Builder();
	}

	private void initialize(final Builder builder) {

		// DoubleCheck caches the first result, so the context, the mediator and Mediation are each
		// created once per component and shared by everything that depends on them.
		this.providePeltabexContextProvider = DoubleCheck
				.provider(BaseMediationModule_ProvidePeltabexContextFactory
						.create(builder.baseMediationModule));

		this.provideMediationContentMediatorProvider = DoubleCheck
				.provider(MediationModule_ProvideMediationContentMediatorFactory
						.create(builder.mediationModule,
								providePeltabexContextProvider));

		// Both arguments are the cached providers above, so Mediation receives the same mediator
		// instance that the mediator provider hands out.
		this.provideMediationProvider = DoubleCheck
				.provider(MediationModule_ProvideMediationFactory.create(
						builder.mediationModule, providePeltabexContextProvider,
						provideMediationContentMediatorProvider));

		// Nothing is requested while wiring, so DoubleCheck first creates the chain when inject()
		// first asks for Mediation.
		this.peltabexMediationExtensionMembersInjector = PeltabexMediationExtension_MembersInjector
				.create(provideMediationProvider);
	}

	@Override
	public void inject(PeltabexMediationExtension mediationExtension) {
		peltabexMediationExtensionMembersInjector.injectMembers(mediationExtension);
	}

	public static final class Builder {
		private MediationModule mediationModule;
		private BaseMediationModule baseMediationModule;

		private Builder() {
		}

		public MediationComponent build() {
			// The base module has no default because it supplies the PeltabexContext, so build()
			// fails immediately without it.
			if (baseMediationModule == null) {
				throw new IllegalStateException(BaseMediationModule.class
						.getCanonicalName() + " must be set");
			}
			// A missing MediationModule is replaced by a default instance, which needs no
			// constructor arguments.
			if (mediationModule == null) {
				this.mediationModule = new MediationModule();
			}
			return new DaggerMediationComponent(this);
		}

		public Builder mediationModule(MediationModule mediationModule) {
			// A null module is rejected here with a NullPointerException, before build() runs.
			this.mediationModule = Preconditions.checkNotNull(mediationModule);
			return this;
		}

		public Builder baseMediationModule(BaseMediationModule baseMediationModule) {
			this.baseMediationModule = Preconditions
					.checkNotNull(baseMediationModule);
			return this;
		}
	}
}
