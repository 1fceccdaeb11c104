/*
 * Runs the cypher-test goal, and when the skip flag is set it only logs the skip. Otherwise it
 * logs start info, extracts cypher dependency jars and clears graph store resources. It then
 * executes the tests over the extracted paths, logs a summary and validates the counts per status.
 * The report, script runner and dependency extractor are all created once, in the constructor,
 * from the same MavenContext.
 */
package ken.cypher.graph;

import java.util.List;
import java.util.Map;

import ken.cypher.MavenContext;
import ken.cypher.graph.cypherscript.CypherExecutionStatus;
import ken.cypher.graph.cypherscript.CypherScript;
import ken.cypher.result.ResultReport;
import ken.cypher.result.ResultValidator;

import org.apache.maven.plugin.MojoFailureException;

public class GraphJob {

  MavenContext mavenContext;
  ResultReport resultReport;
  CypherProjectDependency cypherProjectDependency;
  CypherScript cypherScript;

  public GraphJob(MavenContext mavenContext) {
    this.mavenContext = mavenContext;
    this.resultReport = new ResultReport(mavenContext);
    this.cypherScript = new CypherScript(mavenContext);
    this.cypherProjectDependency = new CypherProjectDependency(mavenContext);
  }

  public void processingCypherTest() throws MojoFailureException {
    if (mavenContext.isSkipTests()) {
      skipCypherTest();
    } else {
      executeCypherTests();
    }
  }

  void skipCypherTest() {
    resultReport.logSkipTests();
  }

  void executeCypherTests() throws MojoFailureException {
      resultReport.logStartInfo();

      List<String> extractedArtifactPath = cypherProjectDependency.extractArtifactJars();
      // Runs after the jars are unpacked and before any test executes.
      GraphStoreResource.deleteGraphStoreResources();
      Map<CypherExecutionStatus, Long> result = cypherScript.executeTests(extractedArtifactPath);

      resultReport.logResultSummary(result);

      // Validation runs last, so the summary is already logged if validation fails the goal.
      ResultValidator.validateResult(result);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder{
    MavenContext mavenContext;

    private Builder(){

    }


    public Builder mavenContext(MavenContext mavenContext){
      this.mavenContext = mavenContext;
      return this;
    }

    public GraphJob build(){
      return new GraphJob(mavenContext);
    }
  }
}
