/*
 * End-to-end tests that copy the example's settings and XOR data into a temporary folder and start
 * Bamboo there in a child JVM. Headless is set, so main terminates the context itself and the
 * process ends. Each test reads the child's merged output and checks its messages; one test also
 * checks the weights file and the log file.
 */
package com.mibelix.core;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program headless, as a user does, in a copy of the example.
 */
@Timeout(300)
class BambooTest {

    @TempDir
    Path dir;

    @BeforeEach
    void copyExample() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.createDirectories(dir.resolve("testcases"));
        // The child resolves these relative paths against its working directory, so each file must
        // sit at the same relative place as in the project.
        for (String file : new String[] {"config/bamboo.properties", "testcases/xor.config.properties", "testcases/xor.csv"}) {
            Files.copy(Path.of(file), dir.resolve(file));
        }
    }

    private String run() throws Exception {
        // The child uses the test's own java and classpath and runs in dir, so it reads the copied
        // ./config/bamboo.properties. Merging stderr into stdout lets one read collect everything,
        // and it cannot block on an unread error pipe.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), Bamboo.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Returns once the program has ended by itself.
        return new String(process.getInputStream().readAllBytes());
    }

    @Test
    void trainsTheExample() throws Exception {
        // From random weights XOR ends in a local minimum about one run in twenty; a new run draws
        // new weights.
        String out = "";
        // At most three runs, stopping at the first that logs the ideal error. At one failure in
        // twenty per run, all three fail about once in 8000.
        for (int i = 0; i < 3 && !out.contains("overall error ideal reached"); i++) {
            out = run();
        }
        Matcher fitness = Pattern.compile("Final overall fitness is ([0-9.]+)").matcher(out);
        assertTrue(fitness.find(), out);
        assertTrue(Double.parseDouble(fitness.group(1)) < 0.01, out);
        assertTrue(Files.exists(dir.resolve("testcases/xor.weights.csv")));
        assertTrue(Files.readString(dir.resolve("logs/ann.log")).contains("Completed: xor"));
    }

    @Test
    void runsWhenTheLogFileCannotBeOpened() throws Exception {
        // A file stands where the log folder should be.
        Path config = dir.resolve("config/bamboo.properties");
        // log_path now names an existing file, so no log folder can be made there. The run must
        // still complete and print its messages.
        Files.writeString(config, Files.readString(config).replace("system.log_path=logs", "system.log_path=config/bamboo.properties"));
        String out = run();
        assertTrue(out.contains("Completed: xor"), out);
    }

    @Test
    void missingDatasetIsLoggedAndTheProgramEnds() throws Exception {
        Path config = dir.resolve("testcases/xor.config.properties");
        // With no dataset the run must log the error and still reach termination; a hang would hit
        // the 300 second timeout instead.
        Files.writeString(config, Files.readString(config).replace("datasetname=xor.csv", "datasetname=missing.csv"));
        String out = run();
        assertTrue(out.contains("No training records."), out);
        assertTrue(out.contains("Bamboo Terminating."), out);
    }
}
