package com.peltabex.android;

/**
 * The component of {@link PeltabexMediationExtension}, as other extensions see it.
 */
public interface PeltabexMediationComponent {
}
