/*
 * Dagger component that joins the base and mediation modules under one singleton scope, exposes
 * the public mediation component interface, and injects the mediation extension.
 */
package com.peltabex.android.mediation.internal;

import com.peltabex.android.PeltabexMediationComponent;
import com.peltabex.android.PeltabexMediationExtension;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {BaseMediationModule.class, MediationModule.class})
public interface MediationComponent extends PeltabexMediationComponent {

	void inject(PeltabexMediationExtension mediationExtension);
}
