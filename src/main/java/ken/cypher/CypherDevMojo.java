/*
 * Maven goal "dev" that copies its configuration into a MavenContext and passes it to
 * DevJob.executeDevMode. The goal is bound to no lifecycle phase, and Maven resolves compile and
 * runtime dependencies before execute runs. cypherRootFolder and the three Bolt settings are
 * required, while databaseName stays null unless it is configured.
 */
package ken.cypher;

import ken.cypher.graph.dev.DevJob;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;

@Mojo(name = "dev", defaultPhase = LifecyclePhase.NONE, requiresDependencyCollection = ResolutionScope.COMPILE_PLUS_RUNTIME,
    requiresDependencyResolution = ResolutionScope.COMPILE_PLUS_RUNTIME)
public class CypherDevMojo extends AbstractMojo {

  @Parameter(defaultValue = "${project}", readonly = true)
  private MavenProject mavenProject;

  @Parameter(required = true)
  String cypherRootFolder;

  @Parameter(required = true)
  String boltUrl;

  /**
   * Configured in the POM as boltUserName, but handed to MavenContext as boltUsername.
   */
  @Parameter(required = true)
  String boltUserName;

  @Parameter(required = true)
  String boltPassword;

  @Parameter
  String databaseName;

  @Override
  public void execute() {
    DevJob.builder().mavenContext(
        MavenContext
            .builder()
            .mavenProject(mavenProject)
            .cypherRootFolder(cypherRootFolder)
            .log(getLog())
            .boltUrl(boltUrl)
            .boltUsername(boltUserName)
            .boltPassword(boltPassword)
            .databaseName(databaseName)
            .build())
        .build()
        .executeDevMode();
  }
}
