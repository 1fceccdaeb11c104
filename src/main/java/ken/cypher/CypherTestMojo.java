/*
 * Maven goal "cypher-test", bound to the test phase, that hands its settings to
 * GraphJob.processingCypherTest through a MavenContext. It gathers the cypher folders, an optional
 * Neo4j properties file, the import data folders and the skip flag. Only cypherRootFolder is
 * required. The import folders default to src/main/resources/data and src/test/resources/data
 * under the project base directory.
 */
package ken.cypher;

import ken.cypher.graph.GraphJob;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;

@Mojo(name = "cypher-test", defaultPhase = LifecyclePhase.TEST, requiresDependencyCollection = ResolutionScope.COMPILE_PLUS_RUNTIME,
    requiresDependencyResolution = ResolutionScope.COMPILE_PLUS_RUNTIME)
public class CypherTestMojo extends AbstractMojo {

  @Parameter(required = true)
  String cypherRootFolder;

  @Parameter
  String cypherTestRootFolder;

  /**
   * When this is unset or points at a missing file, GraphDatabase does not load it.
   */
  @Parameter
  String neo4jConfigFilePath;

  @Parameter(defaultValue = "${basedir}/src/main/resources/data")
  String importDataRootFolder;

  @Parameter(defaultValue = "${basedir}/src/test/resources/data")
  String importTestDataRootFolder;

  /**
   * Read from the skipTests user property, so -DskipTests=true makes GraphJob log the skip instead
   * of running anything.
   */
  @Parameter(property = "skipTests", defaultValue = "false")
  boolean skipTests;

  @Parameter(defaultValue = "${project}", readonly = true)
  private MavenProject mavenProject;

  public void execute() throws MojoFailureException {
    GraphJob.builder()
        .mavenContext(MavenContext.builder()
            .log(getLog())
            .cypherRootFolder(cypherRootFolder)
            .cypherTestRootFolder(cypherTestRootFolder)
            .neo4jConfigFilePath(neo4jConfigFilePath)
            .importDataRootFolder(importDataRootFolder)
            .importTestDataRootFolder(importTestDataRootFolder)
            .mavenProject(mavenProject)
            .skipTests(skipTests)
            .build()
        ).build()
        .processingCypherTest();
  }
}
