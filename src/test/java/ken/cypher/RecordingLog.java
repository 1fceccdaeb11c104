package ken.cypher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.maven.plugin.logging.SystemStreamLog;

/**
 * Keeps the info lines a job logs, so a test can read its report.
 */
public class RecordingLog extends SystemStreamLog {
    public final List<String> infoLines = new CopyOnWriteArrayList<>();

    @Override
    public void info(CharSequence content) {
        infoLines.add(content.toString());
        super.info(content);
    }
}
