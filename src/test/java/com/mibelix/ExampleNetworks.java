package com.mibelix;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.ann.config.SystemProperties;
import com.mibelix.core.NetworkContext;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: a context whose data path is a temporary folder holding the example's XOR data,
 * and network settings made from the example's.
 */
public final class ExampleNetworks {

    private ExampleNetworks() {
    }

    public static NetworkContext context(Path dir) throws Exception {
        Files.copy(Path.of("testcases/xor.csv"), dir.resolve("xor.csv"));
        SystemProperties system = new SystemProperties();
        system.setDataPath(dir.toString());
        system.setLogPath(dir.toString());
        return NetworkContext.getInstance(system);
    }

    /** The example's XOR settings under another name, with the given lines appended (a later key wins). */
    public static NetworkProperties config(Path dir, String name, String... lines) throws Exception {
        String text = Files.readString(Path.of("testcases/xor.config.properties")) + "\nnetwork.base.name=" + name + "\n"
                + String.join("\n", lines);
        Files.writeString(dir.resolve(name + ".config.properties"), text);
        NetworkProperties config = new NetworkProperties();
        config.readFromFile(dir.toString(), name);
        return config;
    }
}
