package app.net;

/**
 * Type of DeviceIdentity's file store; DeviceIdentity reads nothing from it yet.
 */
public final class FileStore {
}
