/*
 * Finds the project's resolved dependency jars whose manifest declares packaging "cypher", unpacks
 * each into its own temporary folder and returns the absolute paths of those folders.
 * extractArtifactJars filters with cypherArtifact and maps each match through extractJar, which
 * prepares the destination and writes every entry. A failure opening a jar or creating its folder
 * becomes a RuntimeException that stops the whole stream. A failure on a single entry is only
 * logged at debug level and skipped.
 */
package ken.cypher.graph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import ken.cypher.MavenContext;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;

public class CypherProjectDependency {

  MavenProject mavenProject;
  Log log;

  public CypherProjectDependency(MavenContext mavenContext){
    this.mavenProject = mavenContext.getMavenProject();
    this.log = mavenContext.getLog();
  }

  public List<String> extractArtifactJars(){
     // Without a project there is nothing to scan, so an empty list is returned after a warning.
     if (Objects.isNull(mavenProject)) {
      log.warn("MavenProject is not injected.");
      return Collections.emptyList();
    }

    Set<Artifact> artifacts = mavenProject.getArtifacts();
    log.debug("artifacts = "+artifacts.size());

    return artifacts.stream()
        .filter(this::cypherArtifact)
        .map(this::extractJar)
        .collect(Collectors.toList());
  }

  // An artifact counts as a cypher dependency when its manifest declares packaging "cypher"
  private boolean cypherArtifact(Artifact artifact) {
    // Any failure lands in the catch and excludes the artifact. This covers a missing file, an
    // unreadable jar, or a jar without a manifest, where getManifest returns null and the
    // dereference throws.
    try (FileInputStream fileInputStream = new FileInputStream(artifact.getFile());
        JarInputStream jarInputStream = new JarInputStream(fileInputStream)) {
      Manifest manifest = jarInputStream.getManifest();
      String packaging = manifest.getMainAttributes().getValue("packaging");
      return "cypher".equals(packaging);
    } catch(Exception e){
      return false;
    }
  }

  private String extractJar(Artifact artifact) {

    try (JarFile jarFile = new JarFile(artifact.getFile())) {

      // Example: group org.example, artifact graph-lib and version 1.0 extract into
      // <tmp>/ken-<random>/org.example/graph-lib/1.0, and that folder's absolute path is returned.
      Path extractDestination = createExtractDestination(artifact);
      cleanExtractDestination(extractDestination);

      Files.createDirectories(extractDestination);

      File folder = extractDestination.toFile();
      writeJarEntries(jarFile, folder);

      return folder.getAbsolutePath();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Directory entries create one level with mkdir, while file entries create their own parent
   * folders, so entries may arrive in any order.
   */
  private void writeJarEntries(JarFile jarFile, File folder) {
    jarFile.stream().forEach(
        jarEntry -> {
          log.debug("Jar Entry: " + jarEntry.getName());
          try {
            if (jarEntry.isDirectory()) {
              File childFolder = resolveEntryPath(folder, jarEntry).toFile();
              childFolder.mkdir();
            } else {
              writeJarEntryFile(jarFile, folder, jarEntry);
            }
          } catch (IOException e) {
            log.debug(e.getMessage());
          }

        }
    );
  }

  private void writeJarEntryFile(JarFile jarFile, File folder, JarEntry jarEntry) throws IOException {
    Path entryPath = resolveEntryPath(folder, jarEntry);

    createMissingDirs(entryPath);

    try (FileOutputStream entryOutputStream = new FileOutputStream(entryPath.toString())){
      InputStream entryInputStream = jarFile.getInputStream(jarEntry);
      while (entryInputStream.available() > 0){
        entryOutputStream.write(entryInputStream.read());
      }
      entryOutputStream.flush();
    }
  }

  /**
   * Both paths are normalized before the prefix check. An entry named ../x.cypher under base
   * /tmp/ken-1/g/a/1.0 resolves to /tmp/ken-1/g/a/x.cypher, fails startsWith and throws, and
   * writeJarEntries then skips that entry.
   */
  private Path resolveEntryPath(File folder, JarEntry jarEntry) throws IOException {
    Path base = folder.toPath().toAbsolutePath().normalize();
    Path entryPath = Paths.get(base.toString(), jarEntry.getName()).normalize();
    if (!entryPath.startsWith(base)) {
      throw new IOException("Jar entry is outside of the extract folder: " + jarEntry.getName());
    }
    return entryPath;
  }

  private void createMissingDirs(Path entryPath) {
    File parentFile = entryPath.toFile().getParentFile();
    if (!parentFile.exists()){
      log.debug("Creating missing dirs: " + parentFile.getAbsolutePath());
      // The result of mkdirs is not checked. If the folders cannot be made, opening the
      // FileOutputStream fails with an IOException instead.
      parentFile.mkdirs();
    }
  }

  private void cleanExtractDestination(Path extractDestination) {
    if (extractDestination.toFile().exists()){
      GraphStoreResource.deleteDir(extractDestination.toString());
    }
  }

  /**
   * Only the temp folder with prefix ken- is created here, a new one on each call, so two
   * artifacts never share a root. The group, artifact and version subfolders are made later by
   * Files.createDirectories in extractJar.
   */
  private Path createExtractDestination(Artifact artifact) throws IOException {
    Path extractDestination = Paths.get(
        Files.createTempDirectory("ken-").toAbsolutePath().toString(),
        artifact.getGroupId(),
        artifact.getArtifactId(),
        artifact.getVersion());

    logDependencyId(artifact);
    log.debug("Created jar extract destination: " + extractDestination);

    return extractDestination;
  }

  /**
   * Joins the coordinates with dots, for example org.example.graph-lib.1.0, and logs a blank line
   * first to separate dependencies in the output.
   */
  private void logDependencyId(Artifact artifact) {
    StringJoiner dependencyId = new StringJoiner(".");
    dependencyId.add(artifact.getGroupId());
    dependencyId.add(artifact.getArtifactId());
    dependencyId.add(artifact.getVersion());

    log.info("");
    log.info("Running cypher dependency: " + dependencyId);
  }

}
