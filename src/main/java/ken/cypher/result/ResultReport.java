/*
 * Writes the plugin's console output through the Maven log taken from the context: section banners
 * for test and dev runs, per-file run lines with failure messages, and a final summary. Callers
 * pass in the status counts and failed results; nothing here keeps state beyond the context and
 * its log.
 */
package ken.cypher.result;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import ken.cypher.MavenContext;
import ken.cypher.graph.cypherscript.CypherExecutionResult;
import ken.cypher.graph.cypherscript.CypherExecutionStatus;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.maven.plugin.logging.Log;

public class ResultReport {

    MavenContext mavenContext;
    Log log;

    /**
     * The log is fetched once here, so every later message goes to the log the context returned at
     * construction.
     */
    public ResultReport(MavenContext mavenContext) {
        this.log = mavenContext.getLog();
        this.mavenContext = mavenContext;
    }

    public void logSkipTests() {
        this.log.info("Cypher tests are skipped - skip test flag detected");
    }

    public void logStartInfo() {
        log.info("Cypher scripts are located in root folder: " + mavenContext.getCypherRootFolder());
        log.info("Cypher test scripts are located in root folder: " + mavenContext.getCypherTestRootFolder());
        log.info("-------------------------------------------------------");
        log.info("TESTS");
        log.info("-------------------------------------------------------");
    }

    public void logStartInfoDev() {
        log.info("Processing cypher scripts from folder: " + mavenContext.getCypherRootFolder());
        log.info("-------------------------------------------------------");
        log.info("DEV");
        log.info("-------------------------------------------------------");
    }

    public void logDevModeActivation() {
        log.info("Live cypher scripting activated.");
    }

    public void logResultSummary(Map<CypherExecutionStatus, Long> result) {
        log.info("\n");
        log.info("Results\n");
        // The total is the sum of every count in the map, so a map holding SUCCESS 3 and FAILED 1
        // prints "Tests run: 4, Failures: 1"; a missing FAILED key prints 0.
        log.info(String.format("Tests run: %d, Failures: %d", result.values().stream().mapToLong(Long::longValue).sum(), result.getOrDefault(CypherExecutionStatus.FAILED, 0L)));
    }

    public void logForTest(String fileName, Map<CypherExecutionStatus, Long> testStats, List<CypherExecutionResult> failedTests, Duration testDuration) {
        log.info("Running " + fileName);

        log.info(String.format("Tests run: %d, Failures: %d, Time elapsed: %s s - in %s",
                testStats.values().stream().mapToLong(Long::longValue).sum(),
                testStats.get(CypherExecutionStatus.FAILED),
                DurationFormatUtils.formatDuration(testDuration.toMillis(), "ss.SSS", false),
                fileName));
        // Failure messages are logged at error level, one line each, only when at least one result
        // failed.
        if (!failedTests.isEmpty()) {
            log.error("Failures");
            failedTests.forEach(item -> log.error(item.getMessage()));
        }

    }

    public void logForScript(String fileName, Map<CypherExecutionStatus, Long> testStats, List<CypherExecutionResult> failedTests, Duration testDuration) {
        log.info("Running " + fileName);

        // Same layout as logForTest but worded as queries, for plain scripts rather than tests.
        log.info(String.format("Queries ran: %d, Failures: %d, Time elapsed: %s s - in %s",
                testStats.values().stream().mapToLong(Long::longValue).sum(),
                testStats.get(CypherExecutionStatus.FAILED),
                DurationFormatUtils.formatDuration(testDuration.toMillis(), "ss.SSS", false),
                fileName));
        if (!failedTests.isEmpty()) {
            log.error("Failures");
            failedTests.forEach(item -> log.error(item.getMessage()));
        }
    }

    public void logDevModeStop() {
        log.info("Live cypher scripting stopped.");
    }
}
