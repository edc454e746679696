// Stand-in for the emulator core's native global config, which this repository does not hold.
// It only records that the app unloaded and reloaded the config.
package org.yuzu.yuzu_emu.utils;

public final class NativeConfig {
    public static final NativeConfig INSTANCE = new NativeConfig();

    public boolean loaded;
    public int reloads;

    public synchronized void unloadGlobalConfig() {
        loaded = false;
    }

    public synchronized void initializeGlobalConfig() {
        loaded = true;
        reloads++;
    }
}
