/*
 * Drives dev mode on its own thread against an embedded Bolt server. The job first runs the
 * scripts already present, then watches the folder and runs each saved script, and stops when a
 * line arrives on standard input. The test swaps System.in for a pipe so it can press enter.
 * Because the work happens on the other thread, it polls the log and the node count.
 */
package ken.cypher.graph.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import ken.cypher.EmbeddedBoltServer;
import ken.cypher.MavenContext;
import ken.cypher.RecordingLog;

import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DevJobTest {

    @TempDir
    Path folder;

    /**
     * Polls up to 300 times with 100 ms sleeps, about 30 seconds, then asserts once more so a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void devRunsScriptsThenEachSavedFileUntilInputArrives() throws Exception {
        Path scripts = Files.createDirectories(folder.resolve("cypher"));
        Files.writeString(scripts.resolve("people.cypher"), "CREATE (:Person {name: 'Ada'});\n");
        RecordingLog log = new RecordingLog();
        InputStream systemIn = System.in;
        PipedOutputStream keys = new PipedOutputStream();
        // Standard input is replaced before the job starts so the job reads from this pipe. The
        // finally block restores it even if an assertion fails.
        System.setIn(new PipedInputStream(keys));

        try (EmbeddedBoltServer server = new EmbeddedBoltServer(folder.resolve("store"))) {
            DevJob devJob = DevJob.builder()
                    .mavenContext(MavenContext.builder()
                            .mavenProject(new MavenProject())
                            .cypherRootFolder(scripts.toString())
                            .log(log)
                            .boltUrl(server.boltUrl())
                            .boltUsername("neo4j")
                            .boltPassword("secret")
                            .build())
                    .build();
            Thread dev = new Thread(devJob::executeDevMode);
            dev.start();

            // Once the watch log line appears, the startup run of people.cypher is expected to be
            // done, leaving one Person.
            await(() -> log.lines.contains("Watching folder: " + scripts));
            assertEquals(1, server.count("Person"));

            // Saving a new file should run just that file, raising the count to 2.
            Files.writeString(scripts.resolve("more.cypher"), "CREATE (:Person {name: 'Alan'});\n");
            await(() -> server.count("Person") == 2);

            // A newline on the pipe is the stop signal.
            keys.write('\n');
            keys.flush();
            // Waits up to 30 seconds for the dev thread to end.
            dev.join(30_000);
            assertFalse(dev.isAlive());
            assertTrue(log.lines.contains("Live cypher scripting stopped."));
        } finally {
            System.setIn(systemIn);
        }
    }
}
