/*
 * Runs the integration-test goal against an embedded Bolt server. Only files ending in -it.cypher
 * are run, each statement sent over Bolt with the given credentials. A failing statement is
 * counted and fails the goal, while statements before it stay in the store.
 */
package ken.cypher.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import ken.cypher.EmbeddedBoltServer;
import ken.cypher.MavenContext;
import ken.cypher.RecordingLog;

import org.apache.maven.plugin.MojoFailureException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteGraphJobTest {

    @TempDir
    Path folder;

    @Test
    void cypherItRunsItFilesOverBoltAndFailsOnAFailingStatement() throws Exception {
        Path tests = Files.createDirectories(folder.resolve("tests"));
        // Three statements, the last not valid Cypher, so two nodes should be written and one
        // failure counted.
        Files.writeString(tests.resolve("people-it.cypher"),
                "CREATE (:Person {name: 'Ada'});\nCREATE (:Person {name: 'Alan'});\nNOT CYPHER AT ALL;\n");
        // A -test file is not an integration test. Had it run, three Person nodes would exist.
        Files.writeString(tests.resolve("skipped-test.cypher"), "CREATE (:Person {name: 'Grace'});\n");
        RecordingLog log = new RecordingLog();

        try (EmbeddedBoltServer server = new EmbeddedBoltServer(folder.resolve("store"))) {
            RemoteGraphJob remoteGraphJob = RemoteGraphJob.builder()
                    .mavenContext(MavenContext.builder()
                            .log(log)
                            .cypherTestRootFolder(tests.toString())
                            .boltUrl(server.boltUrl())
                            .boltUsername("neo4j")
                            .boltPassword("secret")
                            .build())
                    .build();

            assertThrows(MojoFailureException.class, remoteGraphJob::executeCypherItTests);
            assertTrue(log.lines.contains("Tests run: 3, Failures: 1"), log.lines.toString());
            // Two people: Ada and Alan were kept despite the later failure, and Grace was never
            // created.
            assertEquals(2, server.count("Person"));
        }
    }
}
