/*
 * Runs dev mode: logs start info, runs every script once, then watches the cypher root folder on a
 * second thread and reruns changed files until input arrives on standard input.
 */
package ken.cypher.graph.dev;

import java.nio.file.Paths;

import ken.cypher.MavenContext;
import ken.cypher.result.ResultReport;

public class DevJob {
    ResultReport resultReport;
    MavenContext mavenContext;
    FileChangeObserver fileChangeObserver;
    CypherDevJob cypherDevJob;

    public DevJob(MavenContext mavenContext) {
        this.mavenContext = mavenContext;
        fileChangeObserver = new FileChangeObserver();
        cypherDevJob = new CypherDevJob(mavenContext);
        resultReport = new ResultReport(mavenContext);
    }

    public void executeDevMode() {
        resultReport.logStartInfoDev();
        cypherDevJob.executeCypherJob();
        // The listener is registered before watching begins, so every reported change reaches it;
        // changes made during the initial run are not picked up.
        fileChangeObserver.register(cypherDevJob);
        // Watching runs on its own thread because holdDevMode blocks this one on standard input;
        // the interrupt ends it and closes its watch service.
        Thread watcher = new Thread(this::processEvents);
        watcher.start();
        resultReport.logDevModeActivation();
        holdDevMode();
        watcher.interrupt();
        resultReport.logDevModeStop();
    }

    private void processEvents() {
        try {
            try (WatchDir watchDir = new WatchDir(Paths.get(mavenContext.getCypherRootFolder()),
                    fileChangeObserver,
                    mavenContext.getLog())) {
                watchDir.processEvents();
            }
        } catch (Exception e) {
            // Only the message is kept; on the watcher thread this exception ends that thread.
            throw new RuntimeException(e.getMessage());
        }
    }

    private void holdDevMode() {
        try {
            mavenContext.getLog().info("Press any key to stop dev mode");
            // Blocks until input is available or the stream ends; up to 100 bytes are read and
            // thrown away.
            System.in.read(new byte[100]); // hold the dev while waiting for input
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static DevJobBuilder builder() {
        return new DevJobBuilder();
    }

    public static final class DevJobBuilder {
        private MavenContext mavenContext;

        private DevJobBuilder() {
        }

        public DevJobBuilder mavenContext(MavenContext mavenContext) {
            this.mavenContext = mavenContext;
            return this;
        }

        /**
         * mavenContext must be set first, since the constructors it triggers call methods on it.
         */
        public DevJob build() {
            return new DevJob(mavenContext);
        }
    }
}
