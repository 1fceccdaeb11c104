/*
 * Runs the "-it.cypher" integration test files against a database over bolt and reports the
 * outcome. The order is fixed: log start, run all tests into a count per status, log the summary,
 * then hand the counts to ResultValidator.
 */
package ken.cypher.graph;

import java.util.Map;

import ken.cypher.MavenContext;
import ken.cypher.graph.cypherscript.BoltCypherScript;
import ken.cypher.graph.cypherscript.CypherExecutionStatus;
import ken.cypher.result.ResultReport;
import ken.cypher.result.ResultValidator;

import org.apache.maven.plugin.MojoFailureException;

/**
 * RemoteGraphJob
 * <p>
 * Runs the cypher integration tests against a database reached over bolt.
 */
public class RemoteGraphJob {

    MavenContext mavenContext;

    ResultReport resultReport;

    BoltCypherScript cypherScript;

    public RemoteGraphJob(MavenContext mavenContext) {
        this.mavenContext = mavenContext;

        this.resultReport = new ResultReport(mavenContext);

        this.cypherScript = new BoltCypherScript(mavenContext);
    }

    public void executeCypherItTests() throws MojoFailureException {
        resultReport.logStartInfo();

        Map<CypherExecutionStatus, Long> result = cypherScript.executeTests();

        // The summary is logged before validation, so the counts are written even when validation
        // ends the method with the declared MojoFailureException.
        resultReport.logResultSummary(result);

        ResultValidator.validateResult(result);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        MavenContext mavenContext;

        private Builder() {
        }

        public Builder mavenContext(MavenContext mavenContext) {
            this.mavenContext = mavenContext;
            return this;
        }

        public RemoteGraphJob build() {
            return new RemoteGraphJob(mavenContext);
        }
    }

}
