package com.peltabex.android;

import java.lang.reflect.Method;

/**
 * An SDK extension declared by the app. {@link Peltabex#createContext} resolves every declared
 * extension first (its component is built and injects it), then creates each one.
 *
 * @param <C> the extension's component
 * @param <A> the API it offers to other extensions
 */
public abstract class PeltabexExtension<C, A> {
    private C mComponent;

    protected abstract C onResolve(PeltabexContext peltabex);

    protected abstract void onCreate(PeltabexContext peltabex);

    public C getComponent() {
        return mComponent;
    }

    public A getApi() {
        return null;
    }

    /**
     * Builds the component and lets it inject this extension through its inject method.
     */
    void resolve(PeltabexContext peltabex) throws ReflectiveOperationException {
        mComponent = onResolve(peltabex);
        for (Method method : mComponent.getClass().getMethods()) {
            if (method.getName().equals("inject") && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInstance(this)) {
                method.invoke(mComponent, this);
            }
        }
    }
}
