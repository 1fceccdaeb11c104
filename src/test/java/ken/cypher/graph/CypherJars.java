/*
 * Builds a real jar on disk and a Maven artifact pointing at it, so tests can give a project
 * dependencies for code that reads its artifacts.
 */
package ken.cypher.graph;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;

/**
 * Writes dependency jars for the tests: entry name to content, with the manifest's packaging.
 */
final class CypherJars {

    private CypherJars() {
    }

    static Artifact artifact(File file, String artifactId, String packaging, Map<String, String> entries)
            throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // A null packaging leaves the attribute out, which is how a test builds a jar that is not
        // marked as a cypher jar.
        if (packaging != null) {
            manifest.getMainAttributes().putValue("packaging", packaging);
        }
        // Entries are written in the map's iteration order, each value as UTF-8 bytes. Names are
        // used exactly as given, so a test can write an entry such as ../x.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file), manifest)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                jar.putNextEntry(new JarEntry(entry.getKey()));
                jar.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                jar.closeEntry();
            }
        }
        // All coordinates except the artifact id are fixed, and setFile ties the artifact to the
        // jar just written.
        Artifact artifact = new DefaultArtifact("ken.test", artifactId, "1.0", "compile", "jar", null,
                new DefaultArtifactHandler("jar"));
        artifact.setFile(file);
        return artifact;
    }
}
