/*
 * Maven goal "cypher-package", bound to the prepare-package phase, that runs
 * PreparePackageJob.prepareCypherTemplates with a MavenContext holding only the injected project
 * and the log. Every other context field stays null, or false for skipTests, so the job can rely
 * only on those two.
 */
package ken.cypher;

import ken.cypher.graph.PreparePackageJob;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;

@Mojo(name = "cypher-package", defaultPhase = LifecyclePhase.PREPARE_PACKAGE, requiresDependencyCollection = ResolutionScope.COMPILE_PLUS_RUNTIME,
    requiresDependencyResolution = ResolutionScope.COMPILE_PLUS_RUNTIME)
public class PreparePackageMojo extends AbstractMojo {

  @Parameter(defaultValue = "${project}", readonly = true)
  private MavenProject mavenProject;

  @Override
  public void execute() {
    PreparePackageJob.builder()
            .mavenContext(MavenContext.builder()
                    .mavenProject(mavenProject)
                    .log(getLog())
                    .build()
            ).build()
            .prepareCypherTemplates();
  }

}
