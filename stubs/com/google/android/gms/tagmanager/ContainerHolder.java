// Stand-in: Google Tag Manager's ContainerHolder, holding one loaded container.
package com.google.android.gms.tagmanager;

/**
 * Fixed-container class; Tag Manager's ContainerHolder is an interface.
 */
public class ContainerHolder {
    private final Container container;

    public ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
