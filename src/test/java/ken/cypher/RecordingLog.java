package ken.cypher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.maven.plugin.logging.SystemStreamLog;

/**
 * Keeps the info and debug lines a job logs, so a test can read its report.
 */
public class RecordingLog extends SystemStreamLog {
    /**
     * Copy-on-write, because jobs may log from another thread while a test reads, as DevJobTest
     * polls it during dev mode.
     */
    public final List<String> lines = new CopyOnWriteArrayList<>();

    @Override
    public void info(CharSequence content) {
        lines.add(content.toString());
        super.info(content);
    }

    @Override
    public void debug(CharSequence content) {
        lines.add(content.toString());
        super.debug(content);
    }
}
