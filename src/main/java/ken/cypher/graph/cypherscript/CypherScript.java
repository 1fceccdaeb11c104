/*
 * Runs "-test.cypher" files, each against a freshly created graph database. For each test file it
 * copies every artifact's data folder into the import directory, creates the database, runs the
 * cypher files of all dependency artifacts, then those of the project's cypher source folder, and
 * finally the test file's statements. The database is shut down and cleaned up in a finally block.
 * A failed setup statement throws out of the whole run, while test statements are only recorded,
 * and per-status counts are summed across files.
 */
package ken.cypher.graph.cypherscript;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ken.cypher.MavenContext;
import ken.cypher.graph.GraphDatabase;
import ken.cypher.graph.GraphStoreResource;
import ken.cypher.graph.cypherfile.CypherFileLoader;
import ken.cypher.graph.cypherfile.CypherFileReader;
import ken.cypher.result.ResultCollector;
import ken.cypher.result.ResultReport;

import org.apache.maven.plugin.logging.Log;

public class CypherScript {

    MavenContext mavenContext;

    GraphDatabase graphDatabase;

    Log log;

    CypherFileReader cypherFileReader;

    ResultReport resultReport;

    CypherFileLoader cypherFileLoader;

    public CypherScript(MavenContext mavenContext) {
        this.log = mavenContext.getLog();
        this.cypherFileReader = new CypherFileReader(log);
        this.resultReport = new ResultReport(mavenContext);
        this.graphDatabase = new GraphDatabase(mavenContext);
        this.mavenContext = mavenContext;
        this.cypherFileLoader = new CypherFileLoader(log);
    }


    /**
     * A null or missing test root gives no files and so an empty map.
     */
    public Map<CypherExecutionStatus, Long> executeTests(List<String> extractedArtifactPath) {
        return cypherFileLoader.loadCypherTestScripts(mavenContext.getCypherTestRootFolder())
                .map(testFile -> executeCypherTestFile(testFile, extractedArtifactPath))
                .flatMap(testStats -> testStats.entrySet()
                        .stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Long::sum));
    }

    /**
     * The duration covers copying, database creation, every setup script, the test statements and
     * the shutdown that runs in executeCypherFiles.
     */
    Map<CypherExecutionStatus, Long> executeCypherTestFile(File cypherTest, List<String> artifactsPaths) {
        var start = Instant.now();

        // Copy the data folder of each artifact to the neo4j import directory.
        setupArtifactsImportDir(artifactsPaths);

        graphDatabase.createGraphDb();

        File cypherSourceDirectory = new File(mavenContext.getCypherRootFolder());

        // Execute all cypher query in a file
        var testExecution = executeCypherFiles(graphDatabase, cypherSourceDirectory, cypherTest, artifactsPaths);

        var testStats = ResultCollector.generateTestStats(testExecution);

        var end = Instant.now();

        this.resultReport.logForTest(cypherTest.getName(), testStats, ResultCollector.filterFailedTests(testExecution),
                Duration.between(start, end));

        return testStats;
    }

    CypherTestExecutionResults executeCypherFiles(GraphDatabase graphDatabase, File cypherSourceDirectory,
            File cypherTest, List<String> artifactPaths) {
        // The finally block shuts the database down even when a setup statement throws through
        // processResult.
        try {
            // Cypher scripts of all dependency artifacts are run first.
            loadAndRunCypherDependencyScripts(graphDatabase, artifactPaths);

            // Load and run all cypher scripts under the cypher source folder
            loadAndRunCypherSrcScripts(graphDatabase, cypherSourceDirectory);

            List<CypherExecutionResult> cypherTestResult = executeCypherTestScripts(graphDatabase, cypherTest);

            return CypherTestExecutionResults.builder()
                    .setResults(cypherTestResult)
                    .build();
        } finally {
            graphDatabase.shutDownAndCleanup();
        }
    }

    private void setupArtifactsImportDir(List<String> artifactsPaths) {
        mavenContext.getLog()
                .debug("Copy artifact path started.");

        // Each artifact path p becomes p/data and is copied into import/main. A missing data
        // folder makes the walk fail inside GraphStoreResource, so nothing is copied for it and no
        // error is raised.
        artifactsPaths.stream()
                .map(this::retrieveArtifactsDataDir)
                .peek(artifactPath -> mavenContext.getLog()
                        .debug("Copy artifact path: " + artifactPath))
                .forEach(GraphStoreResource::copyToMainImportDir);
    }

    /**
     * Runs the cypher files under the folder, sub folders first.
     */
    void loadAndRunCypherSrcScripts(GraphDatabase graphDatabase, File folder) {
        File[] entries = folder.listFiles();

        if (entries == null) {
            return;
        }

        // Subfolders are handled before the folder's own files, the same order as
        // CypherFileLoader.loadFilesLeafFirst.
        Arrays.stream(entries)
                .filter(File::isDirectory)
                .forEach(file -> loadAndRunCypherSrcScripts(graphDatabase, file));

        Arrays.stream(entries)
                .filter(entry -> !entry.isDirectory() && entry.getPath()
                        .endsWith(".cypher"))
                .forEach(file -> executeCypherScripts(graphDatabase, file));
    }

    void executeCypherScripts(GraphDatabase graphDatabase, File file) {
        log.debug("Executing cypher scripts for file: " + file.getName());

        // The stream is lazy and sequential, so processResult throws on the first failed
        // statement, and the remaining statements of the file are never submitted.
        cypherFileReader.readFile(file.getAbsolutePath())
                .map(this::createCypherExecutionContext)
                .map(CypherTemplateParser::parseQuery)
                .map(graphDatabase::submitTx)
                .forEach(this::processResult);
    }

    void processResult(CypherExecutionResult executionResult) {
        if (executionResult.getStatus() == CypherExecutionStatus.FAILED) {
            // The message is logged before the exception is wrapped and rethrown.
            log.error("Execution failed: " + executionResult.getMessage());
            throw new RuntimeException(executionResult.getException());
        }
    }

    /**
     * Loads and runs the cypher scripts found under each dependency artifact path.
     *
     * @param graphDatabase database the scripts run in
     * @param artifactPaths paths of the extracted dependency artifacts
     */
    void loadAndRunCypherDependencyScripts(GraphDatabase graphDatabase, List<String> artifactPaths) {
        // Each artifact path is treated as a source root, and its subfolders, including data, are
        // searched for .cypher files as well.
        artifactPaths.forEach(
                artifactPath -> loadAndRunCypherSrcScripts(graphDatabase, Paths.get(artifactPath).toFile()));
    }

    /**
     * Executes cypher scripts under test folder.
     *
     * @param graphDatabase database the scripts run in
     * @param file cypher test file
     * @return list of execution results
     */
    List<CypherExecutionResult> executeCypherTestScripts(GraphDatabase graphDatabase, File file) {
        // Unlike executeCypherScripts, failures here are collected in the list rather than thrown.
        return cypherFileReader.readFile(file.getAbsolutePath())
                .map(this::createCypherExecutionContext)
                .map(CypherTemplateParser::parseQuery)
                .map(graphDatabase::submitTx)
                .collect(Collectors.toList());
    }

    private String retrieveArtifactsDataDir(String artifactPath) {
        return Paths.get(artifactPath, "data")
                .toString();
    }

    private CypherExecutionContext createCypherExecutionContext(String query) {
        return new CypherExecutionContext(query, log);
    }
}
