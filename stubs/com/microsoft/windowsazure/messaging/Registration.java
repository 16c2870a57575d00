// Stand-in for the Azure Notification Hubs SDK's Registration (an AAR): one device registration of a hub.
package com.microsoft.windowsazure.messaging;

public class Registration {
    private final String registrationId;

    Registration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
