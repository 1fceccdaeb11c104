/*
 * Runs the cypher-test goal end to end over temp folders: scripts from a cypher dependency jar,
 * then the main scripts, then the test scripts, with a config that unrestricts apoc procedures.
 * The first test reaches a counter value of 12 only if the run order is right. It also covers CSV
 * loading and a template-registered function, and requires a failing statement to fail the goal.
 * The second test checks that the skip flag stops everything and logs a single line.
 */
package ken.cypher.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ken.cypher.MavenContext;
import ken.cypher.RecordingLog;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphJobTest {

    @TempDir
    Path folder;

    private final RecordingLog log = new RecordingLog();

    private void write(String name, String content) throws IOException {
        Path file = folder.resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    private GraphJob graphJob(MavenProject mavenProject, boolean skipTests) throws IOException {
        // apoc must be unrestricted for the test scripts' apoc.util.validate calls and for
        // registering and calling the template function.
        write("neo4j.conf", "dbms.security.procedures.unrestricted=apoc.*\n");
        return GraphJob.builder()
                .mavenContext(MavenContext.builder()
                        .log(log)
                        .cypherRootFolder(folder.resolve("main").toString())
                        .cypherTestRootFolder(folder.resolve("tests").toString())
                        .neo4jConfigFilePath(folder.resolve("neo4j.conf").toString())
                        .importDataRootFolder(folder.resolve("data").toString())
                        .mavenProject(mavenProject)
                        .skipTests(skipTests)
                        .build())
                .build();
    }

    @Test
    void cypherTestRunsDependencyThenMainScriptsThenTestsAndFailsOnAFailingStatement() throws Exception {
        MavenProject project = new MavenProject();
        // The dependency jar supplies the starting counter node and a cities CSV under data/.
        project.setArtifacts(Set.of(CypherJars.artifact(folder.resolve("dep.jar").toFile(), "dep", "cypher",
                Map.of("cypher/counter.cypher", "CREATE (:Counter {n: 1});\n",
                        "data/cities.csv", "name\nLondon\n"))));
        // Subfolder scripts load before root files, so times runs first: 1 * 10 + 2 = 12. The
        // reverse order would give (1 + 2) * 10 = 30 and fail the first test statement.
        write("main/sub/times.cypher", "MATCH (c:Counter) SET c.n = c.n * 10;\n");
        write("main/plus.cypher", "MATCH (c:Counter) SET c.n = c.n + 2;\n"
                + "LOAD CSV WITH HEADERS FROM 'file:///main/people.csv' AS row CREATE (:Person {name: row.name});\n"
                + "LOAD CSV WITH HEADERS FROM 'file:///main/cities.csv' AS row CREATE (:City {name: row.name});\n"
                + "/*\n@name test.greet\n@input name, STRING\n@return STRING\n@forceSingle true\n*/\n"
                + "RETURN 'Hi ' + $name AS greeting;\n");
        write("data/people.csv", "name\nAda\nAlan\n");
        // Five statements: four check the data, calling the template function under the custom
        // prefix, and the last always fails. So the summary must read 5 run and 1 failed.
        write("tests/all-test.cypher",
                "MATCH (c:Counter) CALL apoc.util.validate(c.n <> 12, 'counter %d', [c.n]) RETURN c;\n"
                + "MATCH (p:Person) WITH count(p) AS n CALL apoc.util.validate(n <> 2, 'people %d', [n]) RETURN n;\n"
                + "MATCH (c:City {name: 'London'}) WITH count(c) AS n "
                + "CALL apoc.util.validate(n <> 1, 'cities %d', [n]) RETURN n;\n"
                + "WITH custom.test.greet('Ada') AS g CALL apoc.util.validate(g <> 'Hi Ada', 'greet %s', [g]) RETURN g;\n"
                + "CALL apoc.util.validate(true, 'always fails', []);\n");

        // The summary line expected next shows all five statements ran before the goal threw.
        assertThrows(MojoFailureException.class, () -> graphJob(project, false).processingCypherTest());
        assertTrue(log.lines.contains("Tests run: 5, Failures: 1"), log.lines.toString());
    }

    @Test
    void skipTestsRunsNothing() throws Exception {
        // This script would fail if it ran. It exists only to prove that nothing runs.
        write("tests/fail-test.cypher", "CALL apoc.util.validate(true, 'always fails', []);\n");

        graphJob(new MavenProject(), true).processingCypherTest();

        // The log must hold exactly this one line, with no loading or extraction messages, debug
        // ones included.
        assertEquals(List.of("Cypher tests are skipped - skip test flag detected"), log.lines);
    }
}
