package com.peltabex.android.mediation.internal;

import com.peltabex.android.PeltabexContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for the PeltabexContext held by BaseMediationModule. The component wraps it in
 * DoubleCheck, so the module method runs once per component.
 */
public final class BaseMediationModule_ProvidePeltabexContextFactory implements
		Factory<PeltabexContext> {
	private final BaseMediationModule module;

	public BaseMediationModule_ProvidePeltabexContextFactory(
			BaseMediationModule module) {
		assert module != null;
		this.module = module;
	}

	@Override
	public PeltabexContext get() {
		return Preconditions.checkNotNull(module.providePeltabexContext(),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<PeltabexContext> create(BaseMediationModule module) {
		return new BaseMediationModule_ProvidePeltabexContextFactory(module);
	}
}
