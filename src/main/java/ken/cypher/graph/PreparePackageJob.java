package ken.cypher.graph;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ken.cypher.MavenContext;
import ken.cypher.graph.cypherfile.CypherFileLoader;
import ken.cypher.graph.cypherfile.CypherFileReader;
import ken.cypher.graph.cypherscript.CypherExecutionContext;
import ken.cypher.graph.cypherscript.CypherTemplateParser;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;

/**
 * PreparePackageJob
 * <p>
 * According to cypher prepare each script is executed or not during package phase.
 * <p>
 * All cypher scripts that contain common parameters are selected and converted to
 * 'apoc.cypher.doIt' template.
 * <p>
 * A cypher script with @name parameter in the comment block is selected as common parameters.
 */
public class PreparePackageJob {

    Log log;

    MavenProject mavenProject;

    CypherFileReader fileReader;

    CypherFileLoader loader;

    MavenContext mavenContext;

    /**
     * Log and project are read from the context once. The loader and the reader share that log.
     */
    public PreparePackageJob(MavenContext mavenContext) {
        this.mavenContext = mavenContext;
        this.log = mavenContext.getLog();
        this.mavenProject = mavenContext.getMavenProject();
        this.loader = new CypherFileLoader(log);
        this.fileReader = new CypherFileReader(log);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The stream is sequential, so each file is emptied inside extractCypherQuery before any of
     * its rewritten statements is appended to it.
     */
    public void prepareCypherTemplates() {
        var outputDirectory = mavenProject.getBuild()
                .getOutputDirectory();

        log.debug("Preparing cypher template; Output Directory: " + outputDirectory);

        var cypherScripts = loader.loadCypherScripts(outputDirectory);

        cypherScripts
                .flatMap(this::extractCypherQuery)
                .map(CypherTemplateParser::parseQueryRetainContext)
                .forEach(this::writeToCypherFile);
    }

    /**
     * For query "MATCH (n) SET n.x=$x;" and params {x:1} this builds CALL apoc.cypher.doIt("MATCH
     * (n) SET n.x=$x  RETURN true",{x:1,}), and the final replace turns ",})" into "});" followed
     * by a line break.
     */
    private String createCypherQuery(CypherExecutionContext context) {
        var builder = new StringBuilder();

        builder.append("CALL apoc.cypher.doIt(\"");
        // Semicolons become spaces, so the wrapped text has no statement terminator, and the space
        // keeps the query apart from the appended RETURN.
        builder.append(context.query.replace(";", " "));
        builder.append("RETURN true\",");
        builder.append("{");
        context.params
                .forEach((k, v) -> {
                    builder.append(k + ":");
                    writeValue(builder, v);
                    builder.append(",");
                });
        builder.append("}");
        builder.append(")");

        // This is for apoc not working with extra ',' i.e. {firstName:"John", lastName:"Jones",}
        return builder.toString().replace(",})", "});\n\r");
    }

    /**
     * Values are written as JSON, so strings get double quotes, numbers and booleans stay bare and
     * lists become arrays. A new ObjectMapper is made for each value.
     */
    private void writeValue(StringBuilder builder, Object v) {
        try {
            builder.append(new ObjectMapper().writeValueAsString(v));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeToCypherFile(CypherExecutionContext context) {
        log.debug(context.file.getAbsolutePath());

        var cypherQuery = createCypherQuery(context);

        log.debug(cypherQuery);

        // Append mode lets all statements from one file follow each other after extractCypherQuery
        // has emptied it.
        try (FileOutputStream fileOutputStream = new FileOutputStream(context.file, true)) {
            fileOutputStream.write(cypherQuery.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private Stream<? extends CypherExecutionContext> extractCypherQuery(File file) {
        // The list is filled before truncating so the file is emptied only when at least one
        // statement matches. The reader has already read the whole file, so emptying it afterwards
        // loses nothing.
        List<CypherExecutionContext> queries = fileReader.readFile(file.getAbsolutePath())
                .map(query -> new CypherExecutionContext(query, log, file))
                // Extract only scripts when it is wrapped inside comment block '/* */'.
                // Common parameter is specified at '@name' parameter.
                .filter(context -> context.query.contains("/*") && context.query.contains("@name"))
                .collect(Collectors.toList());

        if (!queries.isEmpty()) {
            deleteFileContent(file);
        }

        return queries.stream();
    }

    private void deleteFileContent(File file) {
        try {
            // Opening a PrintWriter on the path truncates the file to zero length, and closing it
            // at once leaves it empty.
            new PrintWriter(file.getAbsolutePath()).close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static final class Builder {
        MavenContext mavenContext;

        private Builder() {
        }

        public Builder mavenContext(MavenContext mavenContext) {
            this.mavenContext = mavenContext;
            return this;
        }

        /**
         * If mavenContext was never set, null reaches the constructor, and its getLog call throws
         * a NullPointerException.
         */
        public PreparePackageJob build() {
            return new PreparePackageJob(mavenContext);
        }
    }
}
