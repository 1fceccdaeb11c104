/*
 * Checks the prepare-package rewrite of cypher files in the build output folder. A file holding a
 * function template is replaced by one apoc.cypher.doIt call that registers the function through
 * apoc.custom.asFunction, with the template values passed as a map. A file without a template
 * keeps its exact content.
 */
package ken.cypher.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import ken.cypher.MavenContext;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreparePackageJobTest {

    @TempDir
    Path folder;

    @Test
    void templateFileIsRewrittenIntoDoItCallAndPlainFileIsLeftAsItWas() throws Exception {
        Path template = Files.createDirectories(folder.resolve("cypher")).resolve("template.cypher");
        Files.writeString(template, "/*\n@name test.one\n@return INTEGER\n*/\nRETURN 1 AS one;\n");
        Path plain = folder.resolve("plain.cypher");
        Files.writeString(plain, "CREATE (:Plain);\n");
        MavenProject project = new MavenProject();
        // The output directory is pointed at the temp folder so the job works on these two files.
        project.getBuild().setOutputDirectory(folder.toString());

        PreparePackageJob.builder()
                .mavenContext(MavenContext.builder().mavenProject(project).log(new SystemStreamLog()).build())
                .build()
                .prepareCypherTemplates();

        String rewritten = Files.readString(template);
        assertTrue(rewritten.startsWith("CALL apoc.cypher.doIt(\"CALL apoc.custom.asFunction(\n$name,\n"), rewritten);
        assertTrue(rewritten.contains("$description) RETURN true\",{"), rewritten);
        assertTrue(rewritten.contains("name:\"test.one\""), rewritten);
        // The template statement's trailing semicolon is dropped before it goes into the map.
        assertTrue(rewritten.contains("statement:\"RETURN 1 AS one\""), rewritten);
        // The expected ending is the closing brace and semicolon, then a newline, then a carriage
        // return.
        assertTrue(rewritten.endsWith("});\n\r"), rewritten);
        assertEquals("CREATE (:Plain);\n", Files.readString(plain));
    }
}
