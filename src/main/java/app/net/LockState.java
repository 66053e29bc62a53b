package app.net;

/**
 * Type of DeviceIdentity's lock state; DeviceIdentity reads nothing from it yet.
 */
public final class LockState {
}
