/*
 * Drives dev mode's Cypher runs: one initial pass over dependency and project scripts, then a
 * rerun of each single file whose change is reported, logging its status counts, failed tests and
 * elapsed time.
 */
package ken.cypher.graph.dev;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import ken.cypher.MavenContext;
import ken.cypher.graph.cypherscript.CypherExecutionStatus;
import ken.cypher.graph.cypherscript.CypherTestExecutionResults;
import ken.cypher.graph.cypherscript.DevCypherScript;
import ken.cypher.result.ResultCollector;
import ken.cypher.result.ResultReport;

public class CypherDevJob implements FileChangeListener {
    ResultReport resultReport;
    DevCypherScript devCypherScript;
    MavenContext mavenContext;

    public CypherDevJob(MavenContext mavenContext) {
        this.mavenContext = mavenContext;
        this.devCypherScript = new DevCypherScript(mavenContext);
        this.resultReport = new ResultReport(mavenContext);
    }

    public void executeCypherJob() {
        mavenContext.getLog().debug("Executing cyphers");
        // The status counts these runs return are not used here.
        devCypherScript.executeArtifactsMainSources();
        mavenContext.getLog().info("");
        mavenContext.getLog().info("Running main cyphers");
        devCypherScript.executeMainSources();
    }

    @Override
    public void fileChanged(FileChangeEvent event) {
        Instant start = Instant.now();
        // The event's file name is used as a path to the changed file.
        File file = new File(event.getFileName());
        mavenContext.getLog().info("");
        mavenContext.getLog().info("Running " + file.getName());
        CypherTestExecutionResults results = devCypherScript.executeFile(file);
        Map<CypherExecutionStatus, Long> testStats = ResultCollector.generateTestStats(results);
        // The elapsed time covers the file run and the building of its stats.
        Instant end = Instant.now();
        resultReport.logForScript(file.getName(), testStats,
                ResultCollector.filterFailedTests(results), Duration.between(start, end));
    }
}
