/*
 * Runs Cypher scripts against a database during dev mode: whole source folders (the project's own
 * or those from dependency jars) yielding status counts, or a single file yielding its
 * per-statement results. Folder runs load each script through the file loader, execute it over
 * Bolt and merge the per-script counts by status.
 */
package ken.cypher.graph.cypherscript;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ken.cypher.MavenContext;
import ken.cypher.graph.CypherProjectDependency;
import ken.cypher.graph.cypherfile.CypherFileLoader;

/**
 * Dev mode executor for cypher scripts
 */
public class DevCypherScript {
    CypherProjectDependency cypherProjectDependency;
    MavenContext mavenContext;
    CypherFileLoader cypherFileLoader;
    BoltCypherScript boltCypherScript;

    public DevCypherScript(MavenContext mavenContext) {
        this.mavenContext = mavenContext;
        this.cypherFileLoader = new CypherFileLoader(mavenContext.getLog());
        // The Bolt driver is created once here and reused for every later run.
        this.boltCypherScript = new BoltCypherScript(mavenContext, BoltCypherScript
                .createDriverFromMavenContext(mavenContext));
        this.cypherProjectDependency = new CypherProjectDependency(mavenContext);
    }

    public Map<CypherExecutionStatus, Long> executeArtifactsMainSources() {
        return this.executeMainSources(this.cypherProjectDependency.extractArtifactJars());
    }

    /**
     * Stats from every path are merged by status, summing counts, e.g. SUCCESS 2 and SUCCESS 3
     * become SUCCESS 5.
     */
    public Map<CypherExecutionStatus, Long> executeMainSources(List<String> paths) {
        return paths.stream()
                .map(this::executeCypherSourcePath)
                .flatMap(testStats -> testStats.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Long::sum));
    }

    /**
     * Covers only the project's own cypher root folder, not the dependency jars.
     */
    public Map<CypherExecutionStatus, Long> executeMainSources() {
        return executeCypherSourcePath(mavenContext.getCypherRootFolder());
    }

    private Map<CypherExecutionStatus, Long> executeCypherSourcePath(String cypherRootFolder) {
        // Each loaded script yields its own status counts; equal statuses are summed, and no
        // scripts give an empty map.
        return cypherFileLoader.loadCypherScripts(cypherRootFolder)
                .map(boltCypherScript::executeCypherFile)
                .flatMap(testStats -> testStats.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Long::sum));
    }

    public CypherTestExecutionResults executeFile(File file) {
        // The query caches are cleared before the file runs, so each run starts without cached
        // plans.
        boltCypherScript.runStatement("CALL dbms.clearQueryCaches()");
        // No duration is set here, so the returned duration is null.
        return CypherTestExecutionResults.builder()
                .setResults(boltCypherScript.executeCypherStatements(file))
                .build();
    }
}
