/*
 * Appends log4j events to a file and, when an event arrives at or after the next computed period
 * boundary, first prunes and optionally zips older dated backups, then renames the live file to
 * the file name plus a date suffix and reopens it empty. activateOptions must run first. It builds
 * the shared SimpleDateFormat, derives the rollover period from the date pattern, sets the rolling
 * calendar and seeds scheduledFilename, which rollOver compares and replaces on each period
 * change. subAppend drives the rest for each event through nextCheck. Most library calls go
 * through small static helpers; each links a call site once per numbered slot through the
 * bootstrap method and the Linkage cache, then invokes it with exact types.
 */
package es.zensavia.transport.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * DailyRollingFileAppender extends {@link FileAppender} so that the underlying file is rolled over at a user chosen frequency.
 * <p>
 * The rolling schedule is specified by the <b>DatePattern</b> option. This pattern should follow the {@link SimpleDateFormat} conventions. In particular, you <em>must</em> escape literal text within a pair
 * of single quotes. A formatted version of the date pattern is used as the suffix for the rolled file name.
 *
 * For example, if the <b>File</b> option is set to <code>/foo/bar.log</code> and the <b>DatePattern</b> set to <code>'.'yyyy-MM-dd</code>, on 2001-02-16 at midnight, the logging file <code>/foo/bar.log</code> will be
 * renamed to <code>/foo/bar.log.2001-02-16</code> and logging for 2001-02-17 will continue in <code>/foo/bar.log</code> until it rolls over the next day.
 * <p>
 * Is is possible to specify monthly, weekly, half-daily, daily, hourly, or minutely rollover schedules.
 */
public class DailyRollingFileAppender extends FileAppender {

    /**
     * The code assumes that the following constants are in a increasing sequence. <br>
     */
    final static int TOP_OF_TROUBLE = -1;
    /**
     * TOP_OF_MINUTE through TOP_OF_MONTH are the values computeCheckPeriod tries in order, finest
     * first, so it returns the finest period the pattern can tell apart. The same values feed
     * rc.setType and the printPeriodicity switch. TOP_OF_TROUBLE is what comes back when no period
     * changes the formatted text.
     */
    final static int TOP_OF_MINUTE = 0;
    final static int TOP_OF_HOUR = 1;
    final static int HALF_DAY = 2;
    final static int TOP_OF_DAY = 3;
    final static int TOP_OF_WEEK = 4;
    final static int TOP_OF_MONTH = 5;

    /**
     * The date pattern.
     */
    private String datePattern = d$e.M("");
    /**
     * cleanupAndRollOver compares this value against two strings, once exactly and once ignoring
     * case. A match makes the backups kept past the age cutoff get zipped.
     */
    private String compressBackups = d$e.M("");
    /**
     * Text holding the number of days of backups to keep. cleanupAndRollOver parses it on every
     * check and falls back to 7 whenever parsing throws any exception.
     */
    private String maxNumberOfDays = d$e.M("");

    /**
     * The log file will be renamed to the value of the scheduledFilename variable when the next interval is entered. For example, if the rollover period is one hour, the log file will be renamed to the value of
     * "scheduledFilename" at the beginning of the next hour.
     *
     * The precise time when a rollover occurs depends on logging activity.
     */
    private String scheduledFilename;

    /**
     * The next time we estimate a rollover should occur.
     */
    private long nextCheck = nowMillis() - 1L;

    /**
     * Single Date shared by activateOptions and subAppend and changed in place through the
     * object-and-long helpers rather than replaced. rollOver formats it to build the dated name,
     * so it must hold the time of the check that triggered the rollover.
     */
    Date now = new Date();

    /**
     * Built once in activateOptions from datePattern. It is reused both to format rollover
     * suffixes and to parse the suffix of backup names during cleanup. It stays unassigned if
     * activateOptions took its error branch.
     */
    SimpleDateFormat sdf;

    /**
     * Calendar that computes period boundaries for subAppend. Its type is only set in
     * activateOptions, so subAppend relies on that call having run first.
     */
    RollingCalendar rc = new RollingCalendar();

    int checkPeriod = TOP_OF_TROUBLE;

    /**
     * Zone obtained once at class load through slot 0. Every computeCheckPeriod call shares it, so
     * every probe formatter is set to the same fixed zone.
     */
    static final TimeZone gmtTimeZone = getTimeZone(a$f.O(""));

    /**
     * The default constructor does nothing.
     */
    public DailyRollingFileAppender() {
    }

    /**
     * Instantiate a <code>DailyRollingFileAppender</code> and open the file designated by <code>filename</code>. The opened filename will become the ouput destination for this appender.
     */
    public DailyRollingFileAppender(Layout layout, String filename, String datePattern) throws IOException {
        // Opens the file in append mode through the FileAppender constructor. activateOptions then
        // runs with the pattern and file name both set, so the rollover state is ready as soon as
        // construction returns.
        super(layout, filename, true);
        this.datePattern = datePattern;
        activateOptions();
    }

    /**
     * Set the date pattern. For example:
     * <code>"'.'yyyy-ww"</code>.
     */
    public void setDatePattern(String pattern) {
        // Only stores the pattern. Nothing is recomputed until activateOptions runs again, so a
        // later change leaves sdf, rc and scheduledFilename built from the old pattern.
        datePattern = pattern;
    }

    /** Returns the date pattern. */
    public String getDatePattern() {
        return datePattern;
    }

    /**
     * Lets FileAppender open the file first, then prepares rollover state only when both a date
     * pattern and a file name are set. The order inside the branch matters: rc.setType needs the
     * period found by computeCheckPeriod, and the scheduled name needs sdf.
     */
    @Override
    public void activateOptions() {
        super.activateOptions();
        if (datePattern != null && fileName != null) {
            // Writes a millisecond value from slot 4 into now through slot 3, so now is set before
            // any rollover state is built from it.
            setTime(now, currentMillis());
            sdf = new SimpleDateFormat(datePattern);
            // The period comes from the pattern itself, not from a separate option. A pattern
            // whose text never changes across any boundary yields TOP_OF_TROUBLE, which
            // printPeriodicity reports as a warning.
            int type = computeCheckPeriod();
            printPeriodicity(type);
            rc.setType(type);
            File file = new File(fileName);
            // The name the current file gets at its first rollover comes from the file's own
            // last-modified time, not from now. A file left over from an earlier period and
            // reopened for appending is therefore renamed under that earlier period. Example: name
            // bar.log with pattern '.'HH, last written during hour 09, gives bar.log.09.
            scheduledFilename = toText(concat(append(new StringBuilder(), fileName), format(sdf, new Date(lastModified(file)))));

        } else {
            // Without a pattern or file name the rollover fields keep their defaults, and only an
            // error naming this appender is logged. rollOver itself separately reports through
            // errorHandler when datePattern is null.
            LogLog.error(toMessage(appendName(appendPrefix(new StringBuilder(d$e.M("")), name), d$e.M(""))));
        }
    }

    /**
     * Logs at debug which period the appender will roll on, together with the appender name. Each
     * branch builds its message from leading text, the name and trailing text through its own
     * three helper slots, so messages never share a call site.
     */
    void printPeriodicity(int type) {
        switch (type) {
        case TOP_OF_MINUTE:
            LogLog
                    .debug(periodText0(appendPeriod0(appendPeriod1(new StringBuilder(a$f.O("")), name), a$f.O(""))));
            break;
        case TOP_OF_HOUR:
            LogLog
                    .debug(periodText1(appendPeriod2(appendPeriod3(new StringBuilder(a$f.O("")), name), a$f.O(""))));
            break;
        case HALF_DAY:
            LogLog
                    .debug(periodText2(appendPeriod4(appendPeriod5(new StringBuilder(a$f.O("")), name), a$f.O(""))));
            break;
        case TOP_OF_DAY:
            LogLog
                    .debug(periodText3(appendPeriod6(appendPeriod7(new StringBuilder(a$f.O("")), name), a$f.O(""))));
            break;
        case TOP_OF_WEEK:
            LogLog
                    .debug(periodText4(appendPeriod8(appendPeriod9(new StringBuilder(a$f.O("")), name), a$f.O(""))));
            break;
        case TOP_OF_MONTH:
            LogLog.debug(
                    periodText5(appendPeriod10(appendPeriod11(new StringBuilder(a$f.O("")), name), a$f.O(""))));
            break;
        // Reached for TOP_OF_TROUBLE or any value outside 0 to 5, meaning the pattern never told
        // two consecutive boundaries apart; this is logged as a warning rather than at debug.
        default:
            LogLog.warn(warnText(appendWarn0(appendWarn1(new StringBuilder(a$f.O("")), name), a$f.O(""))));
        }
    }

    /**
     * Returns a number that meaningfully can be compared with the previous one to tell whether a rollover needs to occur. Values of 0: minute, 1: hour, 2: half-day, 3:day, 4:week, 5: month, *-1: error.
     */
    int computeCheckPeriod() {
        // Uses a separate calendar in the fixed zone and English locale, so probing never changes
        // the type of rc, the instance calendar used for real scheduling.
        RollingCalendar rollingCalendar = new RollingCalendar(gmtTimeZone, Locale.ENGLISH);
        // set sate to 1970-01-01 00:00:00 GMT
        Date epoch = new Date(0);
        // For each candidate period from minute to month, formats the epoch and the first boundary
        // after it; the first period whose two strings differ is returned. Example: for
        // '.'yyyy-MM-dd the minute, hour and half-day boundaries format to the same day text as
        // the epoch, but the day boundary does not, so 3 is returned.
        if (datePattern != null) {
            for (int i = TOP_OF_MINUTE; i <= TOP_OF_MONTH; i++) {
                // A fresh formatter per candidate keeps each probe from sharing state with sdf or
                // with the previous pass.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                setTimeZone(simpleDateFormat, gmtTimeZone); // all date
                // formatting
                // done in GMT
                String r0 = formatDate(simpleDateFormat, epoch);
                rollingCalendar.setType(i);
                // Asks the probe calendar, now set to type i, for the first boundary after the
                // epoch through slot 37, and wraps that long in a Date for formatting.
                Date next = new Date(nextCheckTime(rollingCalendar, epoch));
                String r1 = formatDate2(simpleDateFormat, next);
                // A null on either side counts as no difference, so the loop moves on to the next
                // coarser period.
                if (r0 != null && r1 != null && !equalsText(r0, r1)) {
                    return i;
                }
            }
        }
        // Also returned straight away when datePattern is null, because the loop is then skipped.
        return TOP_OF_TROUBLE; // Deliberately head for trouble...
    }

    /**
     * Roll over the current file to a new file.
     */
    void rollOver() {

        // Without a pattern no suffix can be formatted, so the error goes to the appender's
        // errorHandler and the live file is left untouched.
        if (datePattern == null) {
            errorHandler.error(a$f.O(""));
            return;
        }

        // The name the live file would get if the current period were closed now: the file name
        // followed by sdf formatting of now, which subAppend has just set to the check time.
        String datedFilename = toRollText(concat2(append2(new StringBuilder(), fileName), formatScheduled(sdf, now)));
        // It is too early to roll over because we are still within the
        // bounds of the current interval. Rollover will occur once the
        // next interval is reached.
        if (sameString(scheduledFilename, datedFilename)) {
            return;
        }

        // close current file, and rename it to scheduledFilename
        this.closeFile();

        // The previous period's name. Any existing file with that name is removed first so the
        // rename below has a free target, which means such an older file is replaced.
        File target = new File(scheduledFilename);
        if (exists(target)) {
            deleteQuietly(target);
        }

        File file = new File(fileName);
        // The rename result only decides which message is logged. The close, reopen and name
        // update around it run either way.
        boolean result = renameTo(file, target);
        if (result) {
            LogLog.debug(toRollLog(appendRoll0(appendRoll1(appendRoll2(new StringBuilder(), fileName), a$f.O("")), scheduledFilename)));
        } else {
            LogLog.error(toRollErr(appendRollErr0(appendRollErr1(appendRollErr2(appendRollErr3(new StringBuilder(a$f.O("")), fileName), a$f.O("")), scheduledFilename), a$f.O(""))));
        }

        // Reopens the same path with append false, so the new period starts in an empty file,
        // keeping the buffering settings inherited from FileAppender. A failure goes to
        // errorHandler instead of being thrown to the logging caller.
        try {
            // This will also close the file. This is OK since multiple
            // close operations are safe.
            this.setFile(fileName, false, bufferedIO, bufferSize);
        } catch (IOException e) {
            errorHandler.error(toRollErr2(appendRollErr4(appendRollErr5(new StringBuilder(a$f.O("")), fileName), a$f.O(""))));
        }
        // Moves the target forward even if the rename or reopen failed, so the next rollover
        // compares against the period that has just started.
        scheduledFilename = datedFilename;
    }

    /**
     * This method differentiates DailyRollingFileAppender from its super class.
     * <p>
     * Before actually logging, this method will check whether it is time to do a rollover. If it is, it will schedule the next rollover time and then rollover.
     * */
    @Override
    protected void subAppend(LoggingEvent event) {
        // The check runs at most once per period: nextCheck moves to the next boundary after now,
        // so events before that time go straight to writing. The time comes from the no-argument
        // helper in slot 59, not from the event object.
        long n = eventTime(); // n stands for the current time.
        if (n >= nextCheck) {
            setNow(now, n);
            nextCheck = nextCheckFrom(rc, now);
            // Cleanup and rollover finish before the event is written, so the event that crosses
            // the boundary lands in the freshly opened file.
            cleanupAndRollOver();
        }
        // Every event is written, whether or not a check ran, through FileAppender's normal path.
        super.subAppend(event);
    }

    public String getCompressBackups() {
        return compressBackups;
    }

    /**
     * Read again on every check, so a new value applies from the next boundary onward without
     * calling activateOptions.
     */
    public void setCompressBackups(String compressBackups) {
        this.compressBackups = compressBackups;
    }

    public String getMaxNumberOfDays() {
        return maxNumberOfDays;
    }

    /**
     * Also read on every check. Text that cannot be parsed is not rejected here; it silently means
     * 7 days at cleanup time.
     */
    public void setMaxNumberOfDays(String maxNumberOfDays) {
        this.maxNumberOfDays = maxNumberOfDays;
    }

    /**
     * Deletes backups older than the configured number of days (7 if it cannot be read), zips the remaining ones
     * depending on compressBackups, and then rolls over.
     */
    protected void cleanupAndRollOver() {
        // The live file's name and parent decide which directory is scanned and how many leading
        // characters of each backup name are skipped.
        File file = new File(fileName);

        Calendar cal = calendarInstance();
        // Default kept when parseDays throws. The empty catch below means a bad value is never
        // reported.
        int days = 7;
        try {
            days = parseDays(getMaxNumberOfDays());
        } catch (Exception exception) {
        }

        // The cutoff is the calendar from slot 62 moved back by days in the DATE field. With days
        // 7, a backup whose suffix parses to eight days before is deleted, while one from six days
        // before is kept.
        addField(cal, Calendar.DATE, -days);
        Date cutoffDate = timeOf(cal);

        if (parentExists(getParentFile(file))) {
            File folder = parentDir(file);

            // Only names accepted by BackupFileFilter, given this appender and the live file's
            // prefix, are considered. The Object result of slot 68 is cast to File[] here.
            File[] files = (File[]) listFiles(folder, new BackupFileFilter(this, prefixOf(file), false));

            // Length of the live file's own name. Each backup name is cut at this index so only
            // the date suffix reaches the parser. Example: with bar.log the first 7 characters are
            // dropped.
            int nameLength = nameLength(getName(file));
            for (int i = 0; i < files.length; i++) {

                // Each file is handled in its own try, so a suffix that does not parse or a zip
                // failure skips just that file and the loop goes on.
                try {
                    String datePart = substring(nameOf(files[i]), nameLength);
                    // Parsing uses the same sdf that formats suffixes at rollover, so a backup is
                    // only recognised while the pattern stays the one it was written with.
                    Date dateFromFile = parseDate(sdf, datePart);
                    if (isBefore(dateFromFile, cutoffDate)) {
                        deleteFile(files[i]);
                    } else {

                        // Zipping applies only to backups that passed the age check, and only when
                        // compressBackups equals the first string exactly or the second ignoring
                        // case.
                        if (sameText(getCompressBackups(), a$f.O(""))
                                || sameTextIgnoringCase(getCompressBackups(), a$f.O(""))) {
                            zipAndDelete(files[i]);
                        }

                    }

                } catch (Exception exception) {

                }
            }
        }
        // Runs last and whatever the scan did. The file renamed by this call is therefore not in
        // this scan and is first eligible for zipping or deletion at the following check.
        rollOver();
    }

    /**
     * Writes the backup as a single entry into a new archive beside it, and removes the original
     * only after the copy and the explicit closes finish. Any IOException leaves the source in
     * place and propagates to the per-file catch in the caller. Files whose name already ends in
     * the suffix text are skipped.
     */
    private void zipAndDelete(File sourceFile) throws IOException {
        if (!endsWith(fileNameOf(sourceFile), a$f.O(""))) {
            // The archive name is the source's base name followed by the suffix text, placed in
            // the same parent directory as the source.
            File destFile = new File(parentPath(sourceFile),
                    toFileText(appendZip0(appendZip1(new StringBuilder(), baseNameOf(sourceFile)), a$f.O(""))));

            // Resources open in the order input, output file, zip stream, and are closed in
            // reverse when the block ends, even if copying throws.
            try (FileInputStream fis = new FileInputStream(sourceFile);
                    FileOutputStream fos = new FileOutputStream(destFile);
                    ZipOutputStream zos = new ZipOutputStream(fos)) {

                ZipEntry zipEntry = new ZipEntry(entryNameOf(sourceFile));
                putNextEntry(zos, zipEntry);

                // The copy loop reads up to 4096 bytes at a time and writes exactly the count
                // read. A short last chunk of 1000 bytes writes only those 1000.
                byte[] buffer = new byte[4096]; // 4 KB buffer
                int length;

                while ((length = read(fis, buffer)) != -1) {
                    write(zos, buffer, 0, length);
                }

                // The entry and both streams are closed before the delete, so the archive is
                // complete and the source is no longer held open. The try-with-resources then
                // closes them a second time.
                closeEntry(zos);
                closeInput(fis);
                closeZip(zos);

                // The delete result is ignored, so a source that cannot be removed stays next to
                // its archive.
                delete(sourceFile);
            }
        }
    }

    /**
     * Links a call site. c0 is the lookup, n0 a key whose first eight characters are used, m0 the
     * exact type the caller will invoke, and p0 the encoded descriptor. The result is a
     * ConstantCallSite, whose target never changes. Because state is set to 2 at the top of the
     * try, any exception in decoding or lookup leaves the outer loop, so there is one attempt and
     * then a BootstrapMethodError.
     */
    @SuppressWarnings("unused")
    private static Object bootstrap(Object c0, Object n0, Object m0, Object p0) {
        int state = 0;
        while (state == 0) {
            MethodHandle handle;
            try {

                state = 2;

                // The four state words start at zero for every link, so the same key and
                // descriptor always produce the same output.
                int x0 = 0;
                int y0 = 0;
                int x1 = 0;
                int y1 = 0;
                int[] key = new int[4];

                // the key arrives either as a char array or as a string
                int keyState = 0;
                char[] keyChars;
                // Tries n0 as a char array first. On a cast failure keyState is already 2, so the
                // retry takes the String branch and converts it instead.
                while (true) {
                    if (keyState != 0) {
                        keyChars = ((String) n0).toCharArray();
                        break;
                    }
                    try {
                        keyState = 2;
                        keyChars = (char[]) n0;
                    } catch (Exception t) {
                        continue;
                    }
                    break;
                }

                // Packs the eight key characters pairwise into four ints, with the odd-index
                // character in the high 16 bits. Example: characters 0x0041 then 0x0042 give
                // 0x00420041.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];

                int bufState = 0;
                char[] buf;
                while (true) {
                    if (bufState != 0) {
                        buf = ((String) p0).toCharArray();
                        break;
                    }
                    try {
                        // Same two-step cast as the key. A char array is used directly when
                        // possible, so decoding overwrites that array in place.
                        bufState += 2;
                        buf = (char[]) p0;
                    } catch (Exception t) {
                        continue;
                    }
                    break;
                }

                // decode the call site descriptor in place, refreshing the key stream every 8 chars
                int len = buf.length;
                // The key stream is refreshed at positions 0, 8, 16 and so on. The four state
                // words carry over between blocks and are never reset, so each block depends on
                // every earlier one.
                for (int i = 0; i < len; i++) {
                    if (i % 8 == 0) {
                        // 48 rounds, each mixing both state pairs with key[round % 4] plus the
                        // round number, so the four key ints are cycled twelve times per refresh.
                        for (int round = 0; round <= 47; round++) {
                            y0 += x0 + (x0 << 6 ^ x0 >> 8) + (key[round % 4] + round);
                            x0 += y0 + (y0 << 6 ^ y0 >> 8) + (key[round % 4] + round);
                            y1 += x1 + (x1 << 6 ^ x1 >> 8) + (key[round % 4] + round);
                            x1 += y1 + (y1 << 6 ^ y1 >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Even positions are XORed with the high 16 bits of x0 or x1, odd positions
                    // with the low 16 bits of y0 or y1 after the char cast. Positions 4 to 7 reuse
                    // the same words as 0 to 3, so one refresh serves eight characters.
                    switch (i % 8) {
                    case 0:
                        buf[i] = (char) (x0 >> 16 ^ buf[i]);
                        break;
                    case 1:
                        buf[i] = (char) (y0 ^ buf[i]);
                        break;
                    case 2:
                        buf[i] = (char) (x1 >> 16 ^ buf[i]);
                        break;
                    case 3:
                        buf[i] = (char) (y1 ^ buf[i]);
                        break;
                    case 4:
                        buf[i] = (char) (x0 >> 16 ^ buf[i]);
                        break;
                    case 5:
                        buf[i] = (char) (y0 ^ buf[i]);
                        break;
                    case 6:
                        buf[i] = (char) (x1 >> 16 ^ buf[i]);
                        break;
                    case 7:
                        buf[i] = (char) (y1 ^ buf[i]);
                        break;
                    default:
                        break;
                    }
                }

                // buf holds the invoke kind, the owner class, the member name and the method descriptor
                Class<?> t0 = Class.forName(new String(buf, 2, buf[1]));

                // Layout after decoding: buf[0] selects the lookup kind, and buf[1] is the
                // owner-name length L, with the name starting at offset 2. buf[L+2] is the
                // member-name length M, with the name at offset L+3, and the descriptor runs from
                // L+M+3 to the end. Example: L = 5 and M = 3 put the owner in 2..6, M at 7, the
                // name in 8..10 and the descriptor from 11.
                MethodHandle found;
                // A kind value of 184 resolves a static method. Any other value resolves a virtual
                // one, whose handle takes the receiver as its first parameter. Both parse the
                // descriptor with this class's loader.
                switch (buf[0]) {
                case 184:
                    found = ((MethodHandles.Lookup) c0).findStatic(t0,
                            new String(buf, buf[1] + 3, buf[buf[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(buf, buf[1] + buf[buf[1] + 2] + 3,
                                    buf.length - (buf[1] + buf[buf[1] + 2] + 3)),
                                    DailyRollingFileAppender.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) c0).findVirtual(t0,
                            new String(buf, buf[1] + 3, buf[buf[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(buf, buf[1] + buf[buf[1] + 2] + 3,
                                    buf.length - (buf[1] + buf[buf[1] + 2] + 3)),
                                    DailyRollingFileAppender.class.getClassLoader()));
                    break;
                }
                // asType adapts the found handle to m0, the Object-based type the calling helper
                // declares, so its invokeExact matches. A type that cannot be adapted throws here
                // and ends in BootstrapMethodError.
                handle = found.asType((MethodType) m0);

            } catch (Exception t) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        // Reached only after an exception was caught, since state is no longer 0 at that point.
        throw new BootstrapMethodError();
    }

    /**
     * Slot 0 helper, used once for the static zone constant. Like every helper below, it links its
     * call site on first use, caches the result in Linkage.cells, then invokes the target with
     * invokeExact. The argument and return types here must therefore match the MethodType it
     * passes exactly.
     */
    private static java.util.TimeZone getTimeZone(Object sourceStr0) {

        // A null cell means not linked yet. Two threads can both link, but keep stores only the
        // first result and both go on with it.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null)
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToTimeZone(), ""), null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // instead of linking again.
                linkage = Linkage.keep(0, null, error);
            }

        try {
            return (java.util.TimeZone) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0);
        } catch (Throwable e) {
            // Anything the target throws, checked exceptions included, is rethrown unchanged
            // through Linkage.pass.
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 1 caches a handle to the bootstrap method above, found by name and by bootstrapType.
     * Every other slot links through it, so a failure here is cached and rethrown for each helper
     * that links afterward.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {

        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle handle = lookup.findStatic(DailyRollingFileAppender.class, "bootstrap", bootstrapType());
                linkage = Linkage.keep(1, handle, null);
            } catch (ReflectiveOperationException ex) {
                // A reflective lookup exception becomes the matching linkage error via failure, so
                // it fits the LinkageError field of the cell.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }

        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    /**
     * Must keep bootstrap's shape of four Object parameters and an Object result, or the
     * findStatic above fails.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    /**
     * Type for slot 0: one Object in, TimeZone out.
     */
    private static java.lang.invoke.MethodType objectToTimeZone() {
        return MethodType.methodType(TimeZone.class, Object.class);
    }

    /**
     * Slot 2 is a no-argument long call used only in the nextCheck initializer. It sets nextCheck
     * one below the returned value, so the first event whose eventTime is at least that value runs
     * the check.
     */
    private static long nowMillis() {

        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null)
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToLong(),
                        ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }

        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by slots 2, 4 and 59, the three no-argument long calls.
     */
    private static java.lang.invoke.MethodType noArgsToLong() {
        return MethodType.methodType(long.class);
    }

    /**
     * Slot 3. activateOptions passes now and the value from currentMillis, so now is set before
     * rollover state is built.
     */
    private static void setTime(Object sourceObj0, long start5) {

        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null)
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectLongToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(sourceObj0, start5);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by slots 3 and 60, the two calls that take an object and a long and return nothing.
     */
    private static java.lang.invoke.MethodType objectLongToVoid() {
        return MethodType.methodType(void.class, Object.class, long.class);
    }

    /**
     * Slot 4 supplies the long that activateOptions writes into now.
     */
    private static long currentMillis() {

        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null)
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToLong(),
                        ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }

        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 5 turns the builder holding the file name and formatted date into the scheduledFilename
     * string in activateOptions.
     */
    private static java.lang.String toText(Object value1) {

        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null)
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(value1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Object in, String out; shared by slots 5, 10, 13, 16, 19, 22, 25, 28, 31, 39, 47, 51, 56,
     * 70, 72, 74, 81, 82, 83, 86 and 88.
     */
    private static java.lang.invoke.MethodType objectToString() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Slot 6, second step of the scheduledFilename builder in activateOptions. It takes the
     * builder already holding the file name and the formatted last-modified time.
     */
    private static java.lang.StringBuilder concat(Object sourceStr0, Object text1) {

        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null)
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0, text1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two Objects in, StringBuilder out. Every builder step uses it, so both the builder and the
     * appended value travel as Object.
     */
    private static java.lang.invoke.MethodType objectObjectToStringBuilder() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    /**
     * Slot 7, first step of the same chain. It receives a new empty builder and the file name.
     */
    private static java.lang.StringBuilder append(Object sourceObj0, Object value1) {

        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null)
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sourceObj0, value1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 8 formats the file's last-modified time with sdf for the initial scheduled name.
     */
    private static java.lang.String format(Object format0, Object value1) {

        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null)
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(format0, value1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two Objects in, String out; shared by the four formatter slots 8, 35, 36 and 42.
     */
    private static java.lang.invoke.MethodType objectObjectToString() {
        return MethodType.methodType(String.class, Object.class, Object.class);
    }

    /**
     * Slot 9 gives the long from which activateOptions builds its Date, taken from the live file.
     */
    private static long lastModified(Object sourceObj0) {

        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null)
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToLong(),
                        ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }

        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(sourceObj0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Object in, long out; used only by slot 9.
     */
    private static java.lang.invoke.MethodType objectToLong() {
        return MethodType.methodType(long.class, Object.class);
    }

    /**
     * Slot 10 turns the finished error builder into the text LogLog.error receives when the
     * pattern or file name is missing.
     */
    private static java.lang.String toMessage(Object sourceStr0) {

        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null)
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 11, last builder step of that error message. It receives the builder and the trailing
     * text.
     */
    private static java.lang.StringBuilder appendName(Object text0, Object sourceObj1) {

        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null)
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, sourceObj1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 12, first builder step of that message. It receives the builder already holding the
     * leading text, plus the appender name.
     */
    private static java.lang.StringBuilder appendPrefix(Object text0, Object n0) {

        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null)
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, n0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 13 renders the minute-period debug message from its builder.
     */
    private static java.lang.String periodText0(Object sourceStr0) {

        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null)
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 14 adds the trailing text of the minute message after the name.
     */
    private static java.lang.StringBuilder appendPeriod0(Object text0, Object b1) {

        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null)
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, b1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 15 adds the appender name to the minute builder that already holds the leading text.
     */
    private static java.lang.StringBuilder appendPeriod1(Object text0, Object n0) {

        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null)
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, n0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 16 renders the hour-period debug message.
     */
    private static java.lang.String periodText1(Object sourceStr0) {

        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null)
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 17 adds the trailing text of the hour message.
     */
    private static java.lang.StringBuilder appendPeriod2(Object text0, Object b0) {

        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null)
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, b0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 18 adds the appender name to the hour builder.
     */
    private static java.lang.StringBuilder appendPeriod3(Object text0, Object c0) {

        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null)
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, c0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 19 renders the half-day debug message.
     */
    private static java.lang.String periodText2(Object sourceStr0) {

        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null)
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 20 adds the trailing text of the half-day message.
     */
    private static java.lang.StringBuilder appendPeriod4(Object text0, Object b1) {

        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null)
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, b1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 21 adds the appender name to the half-day builder.
     */
    private static java.lang.StringBuilder appendPeriod5(Object text0, Object c0) {

        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null)
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, c0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 22 renders the day-period debug message.
     */
    private static java.lang.String periodText3(Object sourceStr0) {

        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null)
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 23 adds the trailing text of the day message.
     */
    private static java.lang.StringBuilder appendPeriod6(Object text0, Object n0) {

        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null)
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, n0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 24 adds the appender name to the day builder.
     */
    private static java.lang.StringBuilder appendPeriod7(Object text0, Object b1) {

        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null)
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, b1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 25 renders the week-period debug message.
     */
    private static java.lang.String periodText4(Object sourceStr0) {

        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null)
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 26 adds the trailing text of the week message.
     */
    private static java.lang.StringBuilder appendPeriod8(Object text0, Object b0) {

        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null)
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, b0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 27 adds the appender name to the week builder.
     */
    private static java.lang.StringBuilder appendPeriod9(Object text0, Object c0) {

        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null)
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, c0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 28 renders the month-period debug message.
     */
    private static java.lang.String periodText5(Object sourceStr0) {

        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null)
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 29 adds the trailing text of the month message.
     */
    private static java.lang.StringBuilder appendPeriod10(Object text0, Object n0) {

        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null)
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, n0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 30 adds the appender name to the month builder.
     */
    private static java.lang.StringBuilder appendPeriod11(Object text0, Object b1) {

        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null)
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, b1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 31 renders the warning printed for an unrecognised period.
     */
    private static java.lang.String warnText(Object sourceStr0) {

        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null)
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceStr0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 32 adds the trailing text of the warning after the name.
     */
    private static java.lang.StringBuilder appendWarn0(Object text0, Object n0) {

        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null)
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, n0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 33 adds the appender name to the warning builder.
     */
    private static java.lang.StringBuilder appendWarn1(Object text1, Object sourceObj0) {

        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null)
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text1, sourceObj0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 34 applies the fixed zone to each probe formatter in computeCheckPeriod before anything
     * is formatted with it.
     */
    private static void setTimeZone(Object df0, Object gmtTimeZone1) {

        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null)
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(df0, gmtTimeZone1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two Objects in, nothing out; shared by slots 34 and 87.
     */
    private static java.lang.invoke.MethodType objectObjectToVoid() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }

    /**
     * Slot 35 formats the epoch with the probe formatter, giving r0.
     */
    private static java.lang.String formatDate(Object rc0, Object epoch1) {

        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null)
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(rc0, epoch1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 36 formats the next boundary, giving r1. It has its own slot although its type matches
     * slot 35, because each helper owns exactly one cell.
     */
    private static java.lang.String formatDate2(Object rc0, Object next2) {

        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null)
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(rc0, next2);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 37 asks a rolling calendar for the first boundary after the given Date and returns it
     * as milliseconds.
     */
    private static long nextCheckTime(Object rc0, Object epoch1) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null)
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToLong(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(37, null, error);
            }

        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(rc0, epoch1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two Objects in, long out; used by slots 37 and 61, the two boundary queries.
     */
    private static java.lang.invoke.MethodType objectObjectToLong() {
        return MethodType.methodType(long.class, Object.class, Object.class);
    }

    /**
     * Slot 38 decides whether the two probe strings match. A true result keeps the period loop
     * going.
     */
    private static boolean equalsText(Object r0, Object r1) {

        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null)
            try {
                MethodType type = objectObjectToBoolean();
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type,
                        ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(38, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(r0, r1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two Objects in, boolean out; shared by slots 38, 43, 46, 75, 78, 79 and 80.
     */
    private static java.lang.invoke.MethodType objectObjectToBoolean() {
        return MethodType.methodType(boolean.class, Object.class, Object.class);
    }

    /**
     * Slot 39 is the final step that turns the builder into datedFilename in rollOver.
     */
    private static java.lang.String toRollText(Object scheduledFilename0) {

        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null)
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(39, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(scheduledFilename0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 40 appends the formatted now to the builder already holding the file name.
     */
    private static java.lang.StringBuilder concat2(Object text0, Object n1) {

        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null)
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(40, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, n1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 41 puts the file name into the empty builder that starts datedFilename.
     */
    private static java.lang.StringBuilder append2(Object text0, Object b1) {

        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null)
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(41, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, b1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 42 formats now with sdf, giving the suffix of datedFilename.
     */
    private static java.lang.String formatScheduled(Object sdf0, Object now1) {

        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null)
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(42, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sdf0, now1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 43 compares the stored and the freshly built names. True means still in the same
     * period, and rollOver returns without touching the file.
     */
    private static boolean sameString(Object scheduledA, Object datedB) {

        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null)
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(43, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(scheduledA, datedB);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 44 checks the target before rollOver removes it.
     */
    private static boolean exists(Object target0) {

        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null)
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(44, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(target0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Object in, boolean out; used by slots 44, 45, 66, 77 and 94.
     */
    private static java.lang.invoke.MethodType objectToBoolean() {
        return MethodType.methodType(boolean.class, Object.class);
    }

    /**
     * Slot 45 removes the existing target; rollOver ignores its boolean result.
     */
    private static boolean deleteQuietly(Object target0) {

        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null)
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(45, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(target0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 46 receives the live file and the target. Its boolean result picks the debug or the
     * error message in rollOver.
     */
    private static boolean renameTo(Object file0, Object target1) {

        final Linkage linkage = Linkage.cells.get(46);
        Linkage linkage2 = linkage;
        if (linkage2 == null)
            try {
                linkage2 = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(46, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage2.get()).getTarget().invokeExact(file0, target1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 47 renders the success message logged after the rename step.
     */
    private static java.lang.String toRollLog(Object fileName0) {

        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null)
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(47, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(fileName0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 48, last step of the success message, appends the scheduled name.
     */
    private static java.lang.StringBuilder appendRoll0(Object text0, Object b1) {

        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null)
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(48, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, b1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 49 appends the text placed between the two names.
     */
    private static java.lang.StringBuilder appendRoll1(Object text0, Object b0) {

        final Linkage linkage = Linkage.cells.get(49);
        Linkage linkage2 = linkage;
        if (linkage2 == null)
            try {
                linkage2 = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(49, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage2.get()).getTarget().invokeExact(text0, b0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 50 starts the success message by putting the file name into an empty builder.
     */
    private static java.lang.StringBuilder appendRoll2(Object text1, Object scheduledFilename0) {

        final Linkage linkage = Linkage.cells.get(50);
        Linkage linkage2 = linkage;
        if (linkage2 == null)
            try {
                linkage2 = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(50, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage2.get()).getTarget().invokeExact(text1,
                    scheduledFilename0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 51 renders the error logged when the rename step returns false.
     */
    private static java.lang.String toRollErr(Object fileName0) {

        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null)
            try {
                linkage = Linkage
                        .keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(),
                                ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(51, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(fileName0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 52, last step of that error, appends the trailing text after the scheduled name.
     */
    private static java.lang.StringBuilder appendRollErr0(Object text0, Object b0) {

        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null)
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(52, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(text0, b0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 53 appends the scheduled name.
     */
    private static java.lang.StringBuilder appendRollErr1(Object text0, Object n0) {

        final Linkage linkage = Linkage.cells.get(53);
        Linkage linkage2 = linkage;
        if (linkage2 == null)
            try {
                linkage2 = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(53, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage2.get()).getTarget().invokeExact(text0, n0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 54 appends the text placed between the two names.
     */
    private static java.lang.StringBuilder appendRollErr2(Object text0, Object b1) {

        final Linkage linkage = Linkage.cells.get(54);
        Linkage linkage2 = linkage;
        if (linkage2 == null)
            try {
                linkage2 = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(54, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage2.get()).getTarget().invokeExact(text0, b1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 55 appends the file name to the builder holding the leading text.
     */
    private static java.lang.StringBuilder appendRollErr3(Object text0, Object scheduledFilename0) {

        final Linkage linkage = Linkage.cells.get(55);
        Linkage linkage2 = linkage;
        if (linkage2 == null)
            try {
                linkage2 = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(55, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage2.get()).getTarget().invokeExact(text0,
                    scheduledFilename0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 56 renders the message sent to errorHandler when reopening the file throws.
     */
    private static java.lang.String toRollErr2(Object fileName0) {

        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null)
            try {
                linkage = Linkage
                        .keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(),
                                ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(56, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(fileName0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 57 appends the trailing text after the file name.
     */
    private static java.lang.StringBuilder appendRollErr4(Object text0, Object b1) {

        final Linkage linkage = Linkage.cells.get(57);
        Linkage linkage2 = linkage;
        if (linkage2 == null)
            try {
                linkage2 = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(57, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage2.get()).getTarget().invokeExact(text0, b1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 58 appends the file name to the builder holding the leading text.
     */
    private static java.lang.StringBuilder appendRollErr5(Object text0, Object b0) {

        final Linkage linkage = Linkage.cells.get(58);
        Linkage linkage2 = linkage;
        if (linkage2 == null)
            try {
                linkage2 = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(58, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage2.get()).getTarget().invokeExact(text0, b0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 59 supplies the check time in subAppend. No argument is passed, so the event's own
     * timestamp plays no part.
     */
    private static long eventTime() {

        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null)
            try {
                linkage = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToLong(),
                        ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(59, null, error);
            }

        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 60 writes the check time n into the shared now before the next boundary and the dated
     * name are computed from it.
     */
    private static void setNow(Object now0, long n) {

        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null)
            try {
                linkage = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectLongToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(60, null, error);
            }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(now0, n);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 61 asks rc for the next boundary after now. The result becomes nextCheck.
     */
    private static long nextCheckFrom(Object rc0, Object now1) {

        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null)
            try {
                linkage = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToLong(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(61, null, error);
            }

        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(rc0, now1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 62 supplies the calendar from which the cleanup cutoff is derived.
     */
    private static java.util.Calendar calendarInstance() {

        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null)
            try {
                linkage = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsToCalendar(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(62, null, error);
            }

        try {
            return (java.util.Calendar) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * No arguments, Calendar out; used only by slot 62.
     */
    private static java.lang.invoke.MethodType noArgsToCalendar() {
        return MethodType.methodType(Calendar.class);
    }

    /**
     * Slot 63 converts maxNumberOfDays to an int. Whatever it throws is swallowed by the caller,
     * which keeps 7.
     */
    private static int parseDays(Object text0) {

        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null)
            try {
                linkage = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToInt(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(63, null, error);
            }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(text0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Object in, int out; used by slots 63 and 71.
     */
    private static java.lang.invoke.MethodType objectToInt() {
        return MethodType.methodType(int.class, Object.class);
    }

    /**
     * Slot 64 receives the calendar, Calendar.DATE and the negated day count; the int parameters
     * stay primitive so invokeExact matches.
     */
    private static void addField(Object cal0, int date1, int days2) {

        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null)
            try {
                linkage = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectIntIntToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(64, null, error);
            }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cal0, date1, days2);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Object plus two ints in, nothing out; used only by slot 64.
     */
    private static java.lang.invoke.MethodType objectIntIntToVoid() {
        return MethodType.methodType(void.class, Object.class, int.class, int.class);
    }

    /**
     * Slot 65 turns the shifted calendar into the cutoff Date.
     */
    private static java.util.Date timeOf(Object cal0) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null)
            try {
                linkage = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToDate(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(65, null, error);
            }

        try {
            return (java.util.Date) ((CallSite) linkage.get()).getTarget().invokeExact(cal0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Object in, Date out; used only by slot 65.
     */
    private static java.lang.invoke.MethodType objectToDate() {
        return MethodType.methodType(Date.class, Object.class);
    }

    /**
     * Slot 66 gates the whole scan. When it returns false, cleanup skips straight to rollOver.
     */
    private static boolean parentExists(Object folder0) {

        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null)
            try {
                linkage = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(66, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(folder0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 67 gives slot 66 its argument, taken from the live file.
     */
    private static java.io.File getParentFile(Object file0) {

        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null)
            try {
                linkage = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToFile(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(67, null, error);
            }

        try {
            return (java.io.File) ((CallSite) linkage.get()).getTarget().invokeExact(file0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Object in, File out; used by slots 67 and 69.
     */
    private static java.lang.invoke.MethodType objectToFile() {
        return MethodType.methodType(File.class, Object.class);
    }

    /**
     * Slot 68 returns Object, which the caller casts to File[]. The filter is passed as Object
     * too.
     */
    private static java.lang.Object listFiles(Object folder0, Object filter1) {

        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null)
            try {
                linkage = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToObject(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(68, null, error);
            }

        try {
            return (java.lang.Object) ((CallSite) linkage.get()).getTarget().invokeExact(folder0, filter1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two Objects in, Object out; used only by slot 68.
     */
    private static java.lang.invoke.MethodType objectObjectToObject() {
        return MethodType.methodType(Object.class, Object.class, Object.class);
    }

    /**
     * Slot 69 gives the directory that is scanned for backups.
     */
    private static java.io.File parentDir(Object file0) {

        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null)
            try {
                linkage = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToFile(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(69, null, error);
            }

        try {
            return (java.io.File) ((CallSite) linkage.get()).getTarget().invokeExact(file0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 70 gives the prefix string handed to BackupFileFilter.
     */
    private static java.lang.String prefixOf(Object file0) {

        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null)
            try {
                linkage = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(70, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(file0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 71 gives the length of the live file's name, used as the cut index.
     */
    private static int nameLength(Object fileName0) {

        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null)
            try {
                linkage = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToInt(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(71, null, error);
            }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(fileName0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 72 gives the live file's name, whose length slot 71 measures.
     */
    private static java.lang.String getName(Object file0) {

        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null)
            try {
                linkage = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(72, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(file0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 73 drops the first idx1 characters of a backup name. The int stays primitive in the
     * call type so invokeExact matches objectIntToString.
     */
    private static java.lang.String substring(Object fileNames0, int idx1) {

        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null)
            try {
                linkage = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectIntToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(73, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(fileNames0, idx1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Object and int in, String out; used only by slot 73.
     */
    private static java.lang.invoke.MethodType objectIntToString() {
        return MethodType.methodType(String.class, Object.class, int.class);
    }

    /**
     * Slot 74 gives a backup's name before it is cut.
     */
    private static java.lang.String nameOf(Object f0) {

        Linkage linkage = Linkage.cells.get(74);
        if (linkage == null)
            try {
                linkage = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(74, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(f0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 75 compares the parsed date with the cutoff. True sends the file to deletion.
     */
    private static boolean isBefore(Object dateFromFile0, Object cutoffDate1) {

        Linkage linkage = Linkage.cells.get(75);
        if (linkage == null)
            try {
                linkage = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(75, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(dateFromFile0, cutoffDate1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 76 parses the suffix with sdf. A throw skips the file through the caller's catch.
     */
    private static java.util.Date parseDate(Object sdf0, Object datePart1) {

        Linkage linkage = Linkage.cells.get(76);
        if (linkage == null)
            try {
                linkage = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToDate(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(76, null, error);
            }

        try {
            return (java.util.Date) ((CallSite) linkage.get()).getTarget().invokeExact(sdf0, datePart1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two Objects in, Date out; used only by slot 76.
     */
    private static java.lang.invoke.MethodType objectObjectToDate() {
        return MethodType.methodType(Date.class, Object.class, Object.class);
    }

    /**
     * Slot 77 removes an expired backup; its result is ignored.
     */
    private static boolean deleteFile(Object sourceFile0) {

        Linkage linkage = Linkage.cells.get(77);
        if (linkage == null)
            try {
                linkage = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(77, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(sourceFile0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 78 makes the exact comparison of compressBackups.
     */
    private static boolean sameText(Object textA0, Object textB1) {

        Linkage linkage = Linkage.cells.get(78);
        if (linkage == null)
            try {
                linkage = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(78, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(textA0, textB1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 79 makes the case-insensitive comparison of compressBackups.
     */
    private static boolean sameTextIgnoringCase(Object textA0, Object textB1) {

        Linkage linkage = Linkage.cells.get(79);
        if (linkage == null)
            try {
                linkage = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(79, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(textA0, textB1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 80 is the guard in zipAndDelete that leaves files ending in the suffix text alone.
     */
    private static boolean endsWith(Object fileName0, Object text1) {

        Linkage linkage = Linkage.cells.get(80);
        if (linkage == null)
            try {
                linkage = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(80, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(fileName0, text1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 81 gives the source name that the guard tests.
     */
    private static java.lang.String fileNameOf(Object sourceFile0) {

        Linkage linkage = Linkage.cells.get(81);
        if (linkage == null)
            try {
                linkage = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(81, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceFile0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 82 gives the directory in which the archive is created.
     */
    private static java.lang.String parentPath(Object sourceFile0) {

        Linkage linkage = Linkage.cells.get(82);
        if (linkage == null)
            try {
                linkage = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(82, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceFile0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 83 turns the archive name builder into a String.
     */
    private static java.lang.String toFileText(Object destFile0) {

        Linkage linkage = Linkage.cells.get(83);
        if (linkage == null)
            try {
                linkage = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(83, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(destFile0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 84 appends the suffix text after the base name.
     */
    private static java.lang.StringBuilder appendZip0(Object destFile0, Object b0) {

        Linkage linkage = Linkage.cells.get(84);
        if (linkage == null)
            try {
                linkage = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(84, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(destFile0, b0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 85 puts the source's base name into the empty builder.
     */
    private static java.lang.StringBuilder appendZip1(Object destFile0, Object n0) {

        Linkage linkage = Linkage.cells.get(85);
        if (linkage == null)
            try {
                linkage = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToStringBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(85, null, error);
            }

        try {
            return (java.lang.StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(destFile0, n0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 86 gives the base name used for the archive.
     */
    private static java.lang.String baseNameOf(Object sourceFile0) {

        Linkage linkage = Linkage.cells.get(86);
        if (linkage == null)
            try {
                linkage = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(86, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(sourceFile0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 87 starts the single entry before any byte is written.
     */
    private static void putNextEntry(Object zos0, Object zipEntry1) {

        Linkage linkage = Linkage.cells.get(87);
        if (linkage == null)
            try {
                linkage = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectObjectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(87, null, error);
            }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(zos0, zipEntry1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 88 gives the name stored for the entry inside the archive.
     */
    private static java.lang.String entryNameOf(Object f0) {

        Linkage linkage = Linkage.cells.get(88);
        if (linkage == null)
            try {
                linkage = Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(88, null, error);
            }

        try {
            return (java.lang.String) ((CallSite) linkage.get()).getTarget().invokeExact(f0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 89 fills the buffer; a result of -1 ends the copy loop. byte[] stays typed in the call
     * type, unlike the Object parameters.
     */
    private static int read(Object fis0, byte[] buffer1) {

        Linkage linkage = Linkage.cells.get(89);
        if (linkage == null)
            try {
                linkage = Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectByteArrayToInt(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(89, null, error);
            }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(fis0, buffer1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Object and byte[] in, int out; used only by slot 89.
     */
    private static java.lang.invoke.MethodType objectByteArrayToInt() {
        return MethodType.methodType(int.class, Object.class, byte[].class);
    }

    /**
     * Slot 90 writes the count just read, always from offset 0 here.
     */
    private static void write(Object zos0, byte[] buffer1, int value2, int length3) {

        Linkage linkage = Linkage.cells.get(90);
        if (linkage == null)
            try {
                linkage = Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectByteArrayIntIntToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(90, null, error);
            }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(zos0, buffer1, value2, length3);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Object, byte[] and two ints in, nothing out; used only by slot 90.
     */
    private static java.lang.invoke.MethodType objectByteArrayIntIntToVoid() {
        return MethodType.methodType(void.class, Object.class, byte[].class, int.class, int.class);
    }

    /**
     * Slot 91 finishes the entry before the streams close.
     */
    private static void closeEntry(Object zos0) {

        Linkage linkage = Linkage.cells.get(91);
        if (linkage == null)
            try {
                linkage = Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(91, null, error);
            }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(zos0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Object in, nothing out; used by slots 91, 92 and 93.
     */
    private static java.lang.invoke.MethodType objectToVoid() {
        return MethodType.methodType(void.class, Object.class);
    }

    /**
     * Slot 92 closes the input before the source is deleted.
     */
    private static void closeInput(Object fis0) {

        Linkage linkage = Linkage.cells.get(92);
        if (linkage == null)
            try {
                linkage = Linkage.keep(92, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(92, null, error);
            }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(fis0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 93 closes the zip stream before the source is deleted.
     */
    private static void closeZip(Object zos0) {

        Linkage linkage = Linkage.cells.get(93);
        if (linkage == null)
            try {
                linkage = Linkage.keep(93, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(93, null, error);
            }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(zos0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 94, the highest slot; the cells array of length 95 covers indexes 0 to 94.
     */
    private static boolean delete(Object sourceFile0) {

        Linkage linkage = Linkage.cells.get(94);
        if (linkage == null)
            try {
                linkage = Linkage.keep(94, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(94, null, error);
            }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(sourceFile0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Holds one cached linking outcome per helper slot: either the linked object or the
     * LinkageError met while linking, never both in the calls shown. The static array has one cell
     * per slot index 0 to 94, so a new helper needs an unused index below the array length or a
     * larger array.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(95);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int key, Object value, LinkageError error) {
            // compareAndSet from null keeps the first outcome stored for a slot. A racing thread's
            // later result is dropped, and that thread reads back the stored one.
            cells.compareAndSet(key, null, new Linkage(value, error));
            return cells.get(key);
        }

        Object get() {
            // A stored error is thrown on every get, so a slot that failed once never links again.
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Calls the bootstrap handle with the lookup, name, type and descriptor, and requires a
         * CallSite back whose target type equals args[2], the requested type. Any non-Error
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            CallSite callSite;
            try {
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                callSite = (CallSite) site;
                if (!callSite.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
            } catch (Error error) {
                // Errors, LinkageError subclasses included, pass through unwrapped, so the helpers
                // can catch and cache them.
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
            return callSite;
        }

        static Object constant(MethodHandle handle, Object... args) {
            Object constant;
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                constant = MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
            return constant;
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccess, NoSuchMethod and NoSuchField map to their Error counterparts,
         * and anything else maps to IncompatibleClassChangeError, with the original cause, or the
         * exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError)
                return (LinkageError) error.getCause();
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException)
                result = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException)
                result = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException)
                result = new NoSuchFieldError(error.getMessage());
            result.initCause(error.getCause() == null ? (Throwable) error : error.getCause());
            return result;
        }

        /**
         * Rethrows any throwable without wrapping through the unchecked cast to T. It never
         * returns; the RuntimeException return type only lets callers write throw Linkage.pass(e).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
