/*
 * Mutable holder, filled through the nested Builder, that carries one goal's configuration and
 * Maven services to the jobs. Each mojo sets only the fields its job reads. The dev goal sets the
 * project, cypher root, log, Bolt settings and database name; cypher-it sets the log, test root,
 * Bolt settings and database name. cypher-test sets the log, folders, config path, import roots,
 * project and skip flag, and cypher-package sets only the project and log. Fields a goal does not
 * set stay null, or false for skipTests, so readers must tolerate absent values.
 */
package ken.cypher;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;

public class MavenContext {

  private String cypherRootFolder;
  private String cypherTestRootFolder;
  /**
   * GraphDatabase loads this as Neo4j properties only when it is non-null and the file exists.
   */
  private String neo4jConfigFilePath;
  /**
   * GraphDatabase passes this and importTestDataRootFolder to GraphStoreResource.setupImportDir
   * before it starts the database.
   */
  private String importDataRootFolder;
  private String importTestDataRootFolder;
  /**
   * The Bolt fields are set only by the dev and cypher-it goals, and GraphDatabase's embedded path
   * never reads them.
   */
  private String boltUrl;
  private String boltUsername;
  private String boltPassword;
  /**
   * Optional in every goal that accepts it, and null when the POM leaves it out.
   */
  private String databaseName;
  /**
   * Null in the cypher-it context; CypherProjectDependency then returns no artifacts instead of
   * failing.
   */
  private MavenProject mavenProject;
  private Log log;
  /**
   * GraphJob uses this to choose between logging a skip and running the tests.
   */
  private boolean skipTests;

  public String getCypherRootFolder() {
    return cypherRootFolder;
  }

  public void setCypherRootFolder(String cypherRootFolder) {
    this.cypherRootFolder = cypherRootFolder;
  }

  public String getCypherTestRootFolder() {
    return cypherTestRootFolder;
  }

  public void setCypherTestRootFolder(String cypherTestRootFolder) {
    this.cypherTestRootFolder = cypherTestRootFolder;
  }

  public String getNeo4jConfigFilePath() {
    return neo4jConfigFilePath;
  }

  public void setNeo4jConfigFilePath(String neo4jConfigFilePath) {
    this.neo4jConfigFilePath = neo4jConfigFilePath;
  }

  public String getImportDataRootFolder() {
    return importDataRootFolder;
  }

  public void setImportDataRootFolder(String importDataRootFolder) {
    this.importDataRootFolder = importDataRootFolder;
  }

  public String getImportTestDataRootFolder() {
    return importTestDataRootFolder;
  }

  public void setImportTestDataRootFolder(String importTestDataRootFolder) {
    this.importTestDataRootFolder = importTestDataRootFolder;
  }

  public MavenProject getMavenProject() {
    return mavenProject;
  }

  public boolean isSkipTests() {
    return skipTests;
  }

  public void setSkipTests(boolean skipTests) {
    this.skipTests = skipTests;
  }

  public String getBoltUrl() {
    return boltUrl;
  }

  public void setBoltUrl(String boltUrl) {
    this.boltUrl = boltUrl;
  }

  public String getBoltUsername() {
    return boltUsername;
  }

  public void setBoltUsername(String boltUsername) {
    this.boltUsername = boltUsername;
  }

  public String getBoltPassword() {
    return boltPassword;
  }

  public void setBoltPassword(String boltPassword) {
    this.boltPassword = boltPassword;
  }

  public void setMavenProject(MavenProject mavenProject) {
    this.mavenProject = mavenProject;
  }

  public Log getLog() {
    return log;
  }

  public void setLog(Log log) {
    this.log = log;
  }

  public String getDatabaseName() {
    return databaseName;
  }

  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }

  public static Builder builder(){
    return new Builder();
  }

  /**
   * The private constructor means instances come only from MavenContext.builder(). Each setter
   * stores its value and returns this for chaining, and a later call for the same field overwrites
   * the earlier value.
   */
  public static final class Builder{
    private String cypherRootFolder;
    private String cypherTestRootFolder;
    private String neo4jConfigFilePath;
    private String importDataRootFolder;
    private String importTestDataRootFolder;
    private MavenProject mavenProject;
    private Log log;
    private String boltUrl;
    private String boltUsername;
    private String boltPassword;
    private boolean skipTests;
    private String databaseName;

    private Builder(){
    }

    public Builder cypherRootFolder(String cypherRootFolder){
      this.cypherRootFolder = cypherRootFolder;
      return this;
    }

    public Builder cypherTestRootFolder(String cypherTestRootFolder){
      this.cypherTestRootFolder = cypherTestRootFolder;
      return this;
    }

    public Builder neo4jConfigFilePath(String neo4jConfigFilePath){
      this.neo4jConfigFilePath = neo4jConfigFilePath;
      return this;
    }

    public Builder importDataRootFolder(String importDataRootFolder){
      this.importDataRootFolder = importDataRootFolder;
      return this;
    }

    public Builder importTestDataRootFolder(String importTestDataRootFolder){
      this.importTestDataRootFolder = importTestDataRootFolder;
      return this;
    }

    public Builder mavenProject(MavenProject mavenProject){
      this.mavenProject = mavenProject;
      return this;
    }

    public Builder log(Log log){
      this.log = log;
      return this;
    }

    public Builder boltUrl(String boltUrl){
      this.boltUrl = boltUrl;
      return this;
    }

    public Builder boltUsername(String boltUsername){
      this.boltUsername = boltUsername;
      return this;
    }

    public Builder boltPassword(String boltPassword){
      this.boltPassword = boltPassword;
      return this;
    }

    public Builder skipTests(boolean skipTests){
      this.skipTests = skipTests;
      return this;
    }

    public Builder databaseName(String databaseName){
      this.databaseName = databaseName;
      return this;
    }

    /**
     * Creates a fresh MavenContext on every call and copies all twelve builder fields into it, so
     * one builder can yield several independent contexts. Later assignments through a context's
     * setters do not change the builder.
     */
    public MavenContext build(){
      MavenContext mavenContext = new MavenContext();
      mavenContext.setCypherRootFolder(cypherRootFolder);
      mavenContext.setCypherTestRootFolder(cypherTestRootFolder);
      mavenContext.setNeo4jConfigFilePath(neo4jConfigFilePath);
      mavenContext.setImportDataRootFolder(importDataRootFolder);
      mavenContext.setImportTestDataRootFolder(importTestDataRootFolder);
      mavenContext.setMavenProject(mavenProject);
      mavenContext.setLog(log);
      mavenContext.setBoltUrl(boltUrl);
      mavenContext.setBoltUsername(boltUsername);
      mavenContext.setBoltPassword(boltPassword);
      mavenContext.setSkipTests(skipTests);
      mavenContext.setDatabaseName(databaseName);
      return mavenContext;
    }
  }
}
