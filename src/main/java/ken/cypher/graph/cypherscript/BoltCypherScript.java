/*
 * Runs cypher files against a server over bolt. executeTests finds the "-it.cypher" files under
 * the test root, runs each file's statements in order, logs per-file statistics and merges the
 * per-status counts by summing. Each statement is parsed by CypherTemplateParser, and when parsing
 * already set a result, that result is used and the server is not contacted. A driver given to the
 * constructor serves every statement; without one, each statement builds its own driver from the
 * Maven context and closes it afterwards.
 */
package ken.cypher.graph.cypherscript;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import ken.cypher.MavenContext;
import ken.cypher.graph.cypherfile.CypherFileLoader;
import ken.cypher.graph.cypherfile.CypherFileReader;
import ken.cypher.result.ResultCollector;
import ken.cypher.result.ResultReport;

import org.apache.maven.plugin.logging.Log;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Config;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;
import org.neo4j.driver.SessionConfig;
import org.neo4j.driver.internal.logging.JULogging;

/**
 * BoltCypherScript
 * <p>
 * Executes cypher scripts through bolt protocol.
 */
public class BoltCypherScript {

    MavenContext mavenContext;

    Log log;

    CypherFileReader cypherFileReader;

    ResultReport resultReport;

    CypherFileLoader cypherFileLoader;

    private final Driver neo4jDriver;

    public BoltCypherScript(MavenContext mavenContext) {
        this(mavenContext, null);
    }

    public BoltCypherScript(MavenContext mavenContext, Driver neo4jDriver) {
        this.log = mavenContext.getLog();
        this.cypherFileReader = new CypherFileReader(log);
        this.resultReport = new ResultReport(mavenContext);
        this.mavenContext = mavenContext;
        this.cypherFileLoader = new CypherFileLoader(log);
        this.neo4jDriver = neo4jDriver;
    }

    /**
     * Counts are merged by summing: file A {SUCCESS=3, FAILED=1} and file B {SUCCESS=2} give
     * {SUCCESS=5, FAILED=1}. With no files the map is empty.
     */
    public Map<CypherExecutionStatus, Long> executeTests() {
        return cypherFileLoader.loadCypherIntegrationTestScripts(mavenContext.getCypherTestRootFolder())
                .map(this::executeCypherTestFile)
                .flatMap(testStats -> testStats.entrySet()
                        .stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Long::sum));
    }

    /**
     * The duration covers reading, parsing and running every statement of the file.
     */
    Map<CypherExecutionStatus, Long> executeCypherTestFile(File cypherTest) {
        var start = Instant.now();

        // Execute all cypher query in a file
        var testExecution = executeCypherFiles(cypherTest);

        var testStats = ResultCollector.generateTestStats(testExecution);

        var end = Instant.now();

        this.resultReport.logForTest(cypherTest.getName(), testStats, ResultCollector.filterFailedTests(testExecution),
                Duration.between(start, end));

        return testStats;
    }


    /**
     * Same steps as executeCypherTestFile, but the statistics are logged through logForScript.
     */
    Map<CypherExecutionStatus, Long> executeCypherFile(File cypherTest) {
        var start = Instant.now();

        // Execute all cypher query in a file
        var testExecution = executeCypherFiles(cypherTest);

        var testStats = ResultCollector.generateTestStats(testExecution);

        var end = Instant.now();

        this.resultReport.logForScript(cypherTest.getName(), testStats,
                ResultCollector.filterFailedTests(testExecution), Duration.between(start, end));

        return testStats;
    }

    CypherTestExecutionResults executeCypherFiles(File cypherTest) {
        List<CypherExecutionResult> cypherTestResult = executeCypherStatements(cypherTest);
        return CypherTestExecutionResults.builder()
                .setResults(cypherTestResult)
                .build();
    }


    /**
     * Statements run one by one in file order. A failed statement is recorded and the later ones
     * still run, each in its own session.
     */
    public List<CypherExecutionResult> executeCypherStatements(File file) {
        return cypherFileReader
                .readFile(file.getAbsolutePath())
                .map(this::createCypherQueryExecutionContext)
                .map(CypherTemplateParser::parseQuery)
                .map(this::runStatement)
                .collect(Collectors.toList());
    }

    public CypherExecutionResult runStatement(CypherExecutionContext context) {
        // A result set during parsing short-circuits execution. Null params become an empty map.
        if (Objects.isNull(context.result)) {
            return runStatementInternal(context.query,
                    Optional.ofNullable(context.params)
                            .orElse(Collections.emptyMap()));
        } else {
            return context.result;
        }
    }

    public CypherExecutionResult runStatement(String query) {
        return runStatementInternal(query, Collections.emptyMap());
    }

    CypherExecutionResult runStatementInternal(String query, Map<String, Object> params) {
        // The driver is built outside the try, so a failure there propagates instead of being
        // recorded as FAILED.
        Driver driver = Objects.isNull(this.neo4jDriver)
                ? createDriverFromMavenContext(mavenContext)
                : this.neo4jDriver;

        try (Session session = createSession(driver)) {
            // SUCCESS is recorded once run returns without throwing; the returned result is not
            // read.
            session.run(query, params);
            return CypherExecutionResult.builder()
                    .setStatus(CypherExecutionStatus.SUCCESS)
                    .build();
        } catch (Exception e) {
            return CypherExecutionResult.builder()
                    .setStatus(CypherExecutionStatus.FAILED)
                    .setMessage(e.getMessage())
                    .build();
        } finally {
            // A driver created for this statement only is released again
            if (driver != this.neo4jDriver) {
                driver.close();
            }
        }
    }

    private Session createSession(Driver driver) {
        // A null database name opens a session on the server's default database.
        if (Objects.isNull(mavenContext.getDatabaseName())) {
            return driver.session();
        } else {
            return driver.session(SessionConfig.forDatabase(mavenContext.getDatabaseName()));
        }
    }

    private CypherExecutionContext createCypherQueryExecutionContext(String query) {
        return new CypherExecutionContext(query, log);
    }

    /**
     * Uses basic authentication from the context, and the driver logs through java.util.logging at
     * WARNING and above.
     */
    public static Driver createDriverFromMavenContext(MavenContext mavenContext) {
        return GraphDatabase.driver(mavenContext.getBoltUrl(),
                AuthTokens.basic(mavenContext.getBoltUsername(), mavenContext.getBoltPassword()), Config.builder()
                        .withLogging(new JULogging(Level.WARNING))
                        .build());
    }
}
