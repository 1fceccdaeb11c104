/*
 * Checks that extracting a project's dependency jars keeps only jars whose manifest declares
 * cypher packaging. It also checks that an entry naming a parent path is not written outside the
 * extraction folder.
 */
package ken.cypher.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import ken.cypher.MavenContext;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CypherProjectDependencyTest {

    @TempDir
    Path folder;

    @Test
    void onlyCypherJarsAreExtractedAndEntriesStayInsideTheirFolder() throws Exception {
        MavenProject project = new MavenProject();
        // Two jars are built. plain has no packaging attribute; dep is marked cypher and holds one
        // script plus an entry ../x that climbs out of its root.
        project.setArtifacts(new LinkedHashSet<>(List.of(
                CypherJars.artifact(folder.resolve("plain.jar").toFile(), "plain", null,
                        Map.of("plain.cypher", "RETURN 1;\n")),
                CypherJars.artifact(folder.resolve("dep.jar").toFile(), "dep", "cypher",
                        Map.of("cypher/a.cypher", "RETURN 1;\n", "../x", "outside")))));

        List<String> folders = new CypherProjectDependency(MavenContext.builder()
                .mavenProject(project)
                .log(new SystemStreamLog())
                .build())
                .extractArtifactJars();

        // Getting exactly one folder back means the plain jar was passed over.
        assertEquals(1, folders.size());
        Path extracted = Paths.get(folders.get(0));
        assertEquals("RETURN 1;\n", Files.readString(extracted.resolve("cypher/a.cypher")));
        // Had ../x been honoured, it would sit beside the extraction folder as its sibling named
        // x.
        assertFalse(Files.exists(extracted.resolveSibling("x")));
    }
}
