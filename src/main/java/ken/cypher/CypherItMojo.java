/*
 * Maven goal "cypher-it" that packs the test root folder, the log and the Bolt connection settings
 * into a MavenContext and runs RemoteGraphJob.executeCypherItTests with it. The goal is bound to
 * no lifecycle phase. No MavenProject is set, so that context field stays null. A
 * MojoFailureException from the job propagates out of execute and fails the goal.
 */
package ken.cypher;

import ken.cypher.graph.RemoteGraphJob;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

@Mojo(name = "cypher-it", defaultPhase = LifecyclePhase.NONE, requiresDependencyCollection = ResolutionScope.COMPILE_PLUS_RUNTIME,
    requiresDependencyResolution = ResolutionScope.COMPILE_PLUS_RUNTIME)
public class CypherItMojo extends AbstractMojo {

  @Parameter(required = true)
  String cypherTestRootFolder;

  @Parameter(required = true)
  String boltUrl;

  @Parameter(required = true)
  String boltUserName;

  @Parameter(required = true)
  String boltPassword;

  /**
   * Optional, and left null in the context when it is not configured.
   */
  @Parameter
  String databaseName;

  @Override
  public void execute() throws MojoFailureException {
    Log log = getLog();
    // Logged at info level before any work starts, to mark that the goal was reached.
    log.info("Triggered");
    RemoteGraphJob.builder().mavenContext(
        MavenContext
            .builder()
            .log(log)
            .cypherTestRootFolder(cypherTestRootFolder)
            .boltUrl(boltUrl)
            .boltUsername(boltUserName)
            .boltPassword(boltPassword)
            .databaseName(databaseName)
            .build())
        .build()
        .executeCypherItTests();

  }
}
