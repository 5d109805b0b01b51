/*
 * Supplies a PeltabexContext from BaseMarketplaceModule to the dependency graph. get() asks the
 * module on every call and throws if the result is null; the component wraps this factory in
 * DoubleCheck, which keeps a single instance.
 */
package com.peltabex.android.marketplace.internal;

import com.peltabex.android.PeltabexContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseMarketplaceModule_ProvidePeltabexContextFactory implements Factory<PeltabexContext> {
    private final BaseMarketplaceModule module;

    public BaseMarketplaceModule_ProvidePeltabexContextFactory(BaseMarketplaceModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<PeltabexContext> create(BaseMarketplaceModule module) {
        return new BaseMarketplaceModule_ProvidePeltabexContextFactory(module);
    }

    /**
     * Calls the module directly, without the null check that get() applies.
     */
    public static PeltabexContext proxyProvidePeltabexContext(BaseMarketplaceModule instance) {
        return instance.providePeltabexContext();
    }

    @Override
    public PeltabexContext get() {
        return Preconditions.checkNotNull(
                module.providePeltabexContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
