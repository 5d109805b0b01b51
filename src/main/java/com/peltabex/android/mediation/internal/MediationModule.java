/*
 * Provides one content mediator and one Mediation per component. The mediator is built from the
 * context's logger and core event bus.
 */
package com.peltabex.android.mediation.internal;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.mediation.internal.content.MediationContentMediator;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class MediationModule {

	@Provides
	@Singleton
	MediationContentMediator provideMediationContentMediator(PeltabexContext peltabex) {
		return new MediationContentMediator(peltabex.getLogger(), peltabex.getCoreComponent().bus());
	}

	@Provides
	@Singleton
	Mediation provideMediation(PeltabexContext peltabex, MediationContentMediator mediator) {
		// Receives the same scoped mediator instance that the module provides to everything else.
		return new Mediation(peltabex, mediator);
	}
}
