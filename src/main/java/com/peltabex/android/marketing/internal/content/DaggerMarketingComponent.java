/*
 * Builds the marketing object graph by hand, in the style of Dagger's generated code. The builder
 * takes the context and, if none is given, a default ContentModule, and initialize wires one
 * provider per binding. Providers wrapped in DoubleCheck build their object on the first get and
 * return that same object afterwards. The store, action context, factory, manager and timer are
 * therefore shared by everything that asks this component. The accessor methods just call get on
 * the matching provider, so nothing is built until it is first requested.
 */
package com.peltabex.android.marketing.internal.content;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementService;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementService_MembersInjector;
import com.peltabex.android.marketing.internal.billboard.BillboardManagerImpl;
import com.peltabex.android.marketing.internal.cache.CacheManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMarketingComponent implements MarketingComponent {
    private Provider<PeltabexContext> peltabexContextProvider;

    private Provider<CacheManager> provideCacheManagerProvider;

    private Provider<MarketingContentStore> marketingContentStoreProvider;

    private Provider<MarketingContentActions.MarketingContentActionContext> actionContextProvider;

    private Provider<MarketingContentFactory> marketingContentFactoryProvider;

    private Provider<BillboardManagerImpl> billboardManagerProvider;

    private Provider<FlexibleInAppContentMediator> provideFlexibleContentMediatorProvider;

    private Provider<NoViewContentMediator> provideNoViewContentMediatorProvider;

    private Provider<PauseableTimer> providePauseableTimerProvider;

    private MembersInjector<BillboardManagementService> billboardManagementServiceMembersInjector;

    private DaggerMarketingComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each binding yields one instance per component; the action context is set on the timer it
     * provides.
     */
    private void initialize(final Builder builder) {

        // The context is wrapped as it is; InstanceFactory returns that same object on every get.
        this.peltabexContextProvider = InstanceFactory.create(builder.peltabexContext);

        // The cache manager is built, and its startup run, once: on the first request for it or
        // for something that needs it, such as the action context.
        this.provideCacheManagerProvider =
                DoubleCheck.provider(
                        ContentModule_ProvideCacheManagerFactory.create(
                                builder.contentModule, peltabexContextProvider));

        // The store has no dependencies; the factory, the manager and the service injector all
        // receive this same instance.
        this.marketingContentStoreProvider = DoubleCheck.provider(MarketingContentStore::new);

        // The factory and the timer share this action context, and creating it pulls in the cache
        // manager.
        this.actionContextProvider =
                DoubleCheck.provider(
                        () -> new MarketingContentActions.MarketingContentActionContext(
                                peltabexContextProvider.get(), provideCacheManagerProvider.get()));

        this.marketingContentFactoryProvider =
                DoubleCheck.provider(
                        () -> new MarketingContentFactory(actionContextProvider.get(), marketingContentStoreProvider.get()));

        // Built lazily, so the manager registers on the bus only when billboardManager() is first
        // called.
        this.billboardManagerProvider =
                DoubleCheck.provider(
                        () -> new BillboardManagerImpl(peltabexContextProvider.get(), marketingContentStoreProvider.get()));

        this.provideFlexibleContentMediatorProvider =
                DoubleCheck.provider(ContentModule_ProvideFlexibleContentMediatorFactory.create(builder.contentModule));

        this.provideNoViewContentMediatorProvider =
                DoubleCheck.provider(ContentModule_ProvideNoViewContentMediatorFactory.create(builder.contentModule));

        // The module's factory is unscoped. The DoubleCheck around the lambda makes the component
        // hand out one timer, and setActionContext runs only once, on that timer.
        final Provider<PauseableTimer> pauseableTimerFactory =
                ContentModule_ProvidePauseableTimerFactory.create(builder.contentModule);
        this.providePauseableTimerProvider =
                DoubleCheck.provider(
                        () -> {
                            PauseableTimer timer = pauseableTimerFactory.get();
                            timer.setActionContext(actionContextProvider.get());
                            return timer;
                        });

        // The injector gets the same scoped providers, so the service receives the shared context
        // and store.
        this.billboardManagementServiceMembersInjector =
                BillboardManagementService_MembersInjector.create(peltabexContextProvider, marketingContentStoreProvider);
    }

    @Override
    public void inject(BillboardManagementService billboardManagementService) {
        billboardManagementServiceMembersInjector.injectMembers(billboardManagementService);
    }

    @Override
    public MarketingContentStore contentStore() {
        return marketingContentStoreProvider.get();
    }

    @Override
    public MarketingContentFactory contentFactory() {
        return marketingContentFactoryProvider.get();
    }

    @Override
    public BillboardManagerImpl billboardManager() {
        return billboardManagerProvider.get();
    }

    @Override
    public FlexibleInAppContentMediator flexibleContentMediator() {
        return provideFlexibleContentMediatorProvider.get();
    }

    @Override
    public NoViewContentMediator noViewContentMediator() {
        return provideNoViewContentMediatorProvider.get();
    }

    @Override
    public PauseableTimer pauseableTimer() {
        return providePauseableTimerProvider.get();
    }

    public static final class Builder {
        private PeltabexContext peltabexContext;
        private ContentModule contentModule;

        private Builder() {
        }

        /**
         * The context is required; build() throws IllegalStateException without it.
         */
        public MarketingComponent build() {
            // Only the context is checked here; a null passed to either setter fails earlier, in
            // checkNotNull.
            if (peltabexContext == null) {
                throw new IllegalStateException(PeltabexContext.class.getCanonicalName() + " must be set");
            }
            // A missing module is replaced with a default one, so the provide methods always have
            // an instance to call.
            if (contentModule == null) {
                this.contentModule = new ContentModule();
            }
            return new DaggerMarketingComponent(this);
        }

        public Builder peltabexContext(PeltabexContext peltabexContext) {
            this.peltabexContext = Preconditions.checkNotNull(peltabexContext);
            return this;
        }

        public Builder contentModule(ContentModule contentModule) {
            this.contentModule = Preconditions.checkNotNull(contentModule);
            return this;
        }
    }
}
