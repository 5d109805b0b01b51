/*
 * Dagger module that supplies the SDK context, given at construction, to the mediation component's
 * bindings.
 */
package com.peltabex.android.mediation.internal;

import com.peltabex.android.PeltabexContext;

import dagger.Module;
import dagger.Provides;

@Module
public class BaseMediationModule {
	private final PeltabexContext mPeltabex;

	public BaseMediationModule(PeltabexContext peltabex) {
		mPeltabex = peltabex;
	}

	@Provides
	PeltabexContext providePeltabexContext() {
		return mPeltabex;
	}
}
