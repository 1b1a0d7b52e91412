package es.zensavia.transport.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The filter with which {@link DailyRollingFileAppender} lists the dated backups of its log file:
 * names that begin with the log's name and go on past it, and, when asked, the log file itself.
 */
class BackupFileFilter implements FilenameFilter {

    private final String prefix;

    private final boolean includeLog;

    BackupFileFilter(DailyRollingFileAppender appender, String prefix, boolean includeLog) {
        this.prefix = prefix;
        this.includeLog = includeLog;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix) && (includeLog || name.length() > prefix.length());
    }
}
