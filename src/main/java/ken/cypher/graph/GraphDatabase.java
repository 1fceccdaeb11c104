/*
 * Wraps one embedded Neo4j database for the cypher test run, and the constructor copies the log,
 * config path and import folders from MavenContext. createGraphDb must run before execute or
 * submitTx, because it alone sets graphDatabaseService. shutDownAndCleanup ends the lifecycle by
 * stopping the database and deleting its store. submitTx turns query errors into FAILED results,
 * whereas execute returns the raw Neo4j Result and lets exceptions through.
 */
package ken.cypher.graph;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import ken.cypher.MavenContext;
import ken.cypher.graph.cypherscript.CypherExecutionContext;
import ken.cypher.graph.cypherscript.CypherExecutionResult;
import ken.cypher.graph.cypherscript.CypherExecutionStatus;

import org.apache.maven.plugin.logging.Log;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.QueryExecutionException;
import org.neo4j.graphdb.Result;
import org.neo4j.graphdb.factory.GraphDatabaseBuilder;
import org.neo4j.graphdb.factory.GraphDatabaseFactory;
import org.neo4j.graphdb.factory.GraphDatabaseSettings;

public class GraphDatabase {

  GraphDatabaseFactory graphDbFactory;
  GraphDatabaseService graphDatabaseService;

  Log log;
  String neo4jConfigFilePath;
  String importDataRootFolder;
  String importTestDataRootFolder;


  public GraphDatabase(MavenContext mavenContext){
    this.log = mavenContext.getLog();
    this.graphDbFactory = new GraphDatabaseFactory();
    this.neo4jConfigFilePath = mavenContext.getNeo4jConfigFilePath();
    this.importDataRootFolder = mavenContext.getImportDataRootFolder();
    this.importTestDataRootFolder = mavenContext.getImportTestDataRootFolder();
  }

  public void createGraphDb() {
    // These paths are fixed relative to the working directory, not to the configured import
    // folders. With /work/proj they become /work/proj/target/graph-plugins and
    // /work/proj/src/test/resources/import.
    String currentDir = Paths.get(".").toAbsolutePath().normalize().toString();
    log.debug("Creating database, current directory is: " + currentDir);
    log.debug("Import data from: " + importDataRootFolder);
    log.debug("Import test data from: " + importTestDataRootFolder);
    String pluginDir = currentDir.concat("/target/graph-plugins");
    String importDir = currentDir.concat("/src/test/resources/import");

    GraphDatabaseBuilder builder = graphDbFactory
        .newEmbeddedDatabaseBuilder(GraphStoreResource.createStoreDir())
        .setConfig(GraphDatabaseSettings.plugin_dir, pluginDir)
        .setConfig(GraphDatabaseSettings.load_csv_file_url_root, importDir);

    // The properties file is applied after the two settings above, and only when
    // isConfigFilePresent holds.
    if (isConfigFilePresent()){
      log.debug("Properties loaded from file: "+neo4jConfigFilePath);
      builder = builder.loadPropertiesFromFile(neo4jConfigFilePath);
    }

    // The import folders are prepared from both data roots before the database is started.
    GraphStoreResource.setupImportDir(importDataRootFolder, importTestDataRootFolder);
    graphDatabaseService = builder.newGraphDatabase();
    log.debug("Database created with plugin dir: " + pluginDir);
  }

  public CypherExecutionResult submitTx(String content) {
     return submitTxInternal(content, Collections.emptyMap());
  }

  public CypherExecutionResult submitTx(String content, Map<String, Object> params) {
    return submitTxInternal(content, params);
  }

  // A context that already carries a result is not executed again
  public CypherExecutionResult submitTx(CypherExecutionContext context) {
    // Null params become an empty map, so callers may omit them.
    if(Objects.isNull(context.result)){
      return submitTx(context.query,
          Optional.ofNullable(context.params)
          .orElse(Collections.emptyMap()));
    }
    return context.result;
  }

  private CypherExecutionResult submitTxInternal(String content, Map<String, Object> params) {
    try {
      // resultAsString reads every row, so errors raised while rows are produced surface inside
      // this try. Any exception other than QueryExecutionException still propagates.
      execute(content, params).resultAsString();
    } catch (QueryExecutionException e) {
      return CypherExecutionResult.builder()
          .setStatus(CypherExecutionStatus.FAILED)
          .setMessage(e.getMessage())
          .setException(e)
          .build();
    }
    return CypherExecutionResult.builder().setStatus(CypherExecutionStatus.SUCCESS).build();
  }


  public boolean isConfigFilePresent() {
    // A null path and a missing file both count as absent.
    return neo4jConfigFilePath != null && Files.exists(Paths.get(neo4jConfigFilePath));
  }

  public Result execute(String query) {
    return executeInternal(query, Collections.emptyMap());
  }

  public Result execute(String query,  Map<String, Object> params) {
    return executeInternal(query, params);
  }

  private Result executeInternal(String query, Map<String, Object> params) {
    return graphDatabaseService.execute(query, params);
  }

  public void shutDownAndCleanup() {
    // The store is deleted in finally, so cleanup also runs when createGraphDb never ran or
    // shutdown throws.
    try {
      if (Objects.nonNull(graphDatabaseService)) {
        graphDatabaseService.shutdown();
      }
    } finally {
      GraphStoreResource.delete();
    }
  }


}
