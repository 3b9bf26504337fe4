package com.talvonia.eyehealth.common.entity;

/**
 * A screening machine of the device menu; connected once it is ready.
 */
public class MachineEntity {
    private final String machineName;
    private boolean connected;

    public MachineEntity(String machineName) {
        this.machineName = machineName;
    }

    public String getMachineName() {
        return machineName;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
