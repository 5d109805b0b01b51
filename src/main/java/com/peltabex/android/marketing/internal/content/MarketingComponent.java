/*
 * Dagger component for the marketing module, scoped as a singleton so each component keeps one
 * shared object graph. It injects the billboard management service and exposes the store, the
 * factory, the billboard manager, both mediators and the timer.
 */
package com.peltabex.android.marketing.internal.content;

import com.peltabex.android.marketing.internal.billboard.BillboardManagementService;
import com.peltabex.android.marketing.internal.billboard.BillboardManagerImpl;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ContentModule.class)
public interface MarketingComponent {

    void inject(BillboardManagementService billboardManagementService);

    MarketingContentStore contentStore();

    MarketingContentFactory contentFactory();

    BillboardManagerImpl billboardManager();

    FlexibleInAppContentMediator flexibleContentMediator();

    NoViewContentMediator noViewContentMediator();

    PauseableTimer pauseableTimer();
}
