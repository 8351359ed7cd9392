package com.mibelix.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/** This represents the main logger for the application. */
public class Logger {

	/** The shared logger instance. */
	private static Logger	thisLogger;

	private static String	logName				= "ann.log";
	public static String	logPath				= ".";
	public static boolean	debug				= false;
	public static boolean	loggingEnabled		= true;
	public static boolean	sysoutEnabled		= true;

	/**
	 * Lazily creates the shared instance. logPath and loggingEnabled are read only at that moment,
	 * so set them before the first call.
	 */
	public static synchronized Logger getLogger() {
		if (thisLogger == null) {
			thisLogger = new Logger();
		}
		return thisLogger;
	}
	/** The current output writer for log messages. */
	private Writer						writer;

	/** A dateFormat for format in the log. */
	private final SimpleDateFormat		dateFormat	= new SimpleDateFormat(
															"yyyy/MMM/dd HH:mm:ss");

	/** Creates a logger that writes to the given writer. */
	public Logger(Writer logWriter) {
		writer = logWriter;
	}

	/** Closes the logger. */
	public final void close() {
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException exception) {
			System.err.println("Couldn't close log!");
		}
	}

	/** This sets the current log writer. */
	public final void setWriter(Writer logWriter) {
		writer = logWriter;
	}

	/** Writes a message to the log. */
	private final synchronized void writeMessage(String message) {
		/* Try to write to the writer if enabled */
		try {
			// Without a writer (the log file could not be opened) only standard output is written.
			if (loggingEnabled && writer != null) {
				// SimpleDateFormat keeps internal state, so dateFormat is used only under this
				// instance's lock. Each line is flushed at once so the file stays current without
				// close().
				writer.write(dateFormat.format(new Date()) + " " + message
						+ "\r\n");
				writer.flush();
			}
			if (sysoutEnabled) {
				System.out.println(dateFormat.format(new Date()) + " "
						+ message);
			}
		} catch (IOException exception) {
			System.err.println("Couldn't write to log!!!");
		}
	}

	/** Logs an info mesage to the logger. */
	public final synchronized void info(String message) {
		writeMessage("INFO: " + message);
	}

	/** Logs a debug mesage to the logger if DEBUG is enabled */
	public final synchronized void debug(String message) {
		if (!debug)
			return;
		writeMessage("DEBUG: " + message);
	}

	/** Logs an error mesage to the logger. */
	public final synchronized void error(String message) {
		writeMessage("ERROR: " + message);
	}

	/** This simply writes an event to the log without a date stamp. */
	public final synchronized void write(String message) {
		// With file logging off, or no log file open, the raw message goes to standard output
		// regardless of sysoutEnabled.
		if (!loggingEnabled || writer == null) {
			System.out.println(message + "\r\n");
			return;
		}
		try {
			writer.write(message + "\r\n");
			writer.flush();
		} catch (IOException exception) {
			System.err.println("Couldn't write to log!!!");
		}
	}

	/** Our default constructor. */
	private Logger() {
		// The log file below is still opened even when file logging is disabled.
		if (!loggingEnabled) {
			System.out.println("Bamboo file logging disabled.");
		}
		File logDir = new File(logPath);
		// Creates any missing parent directories of logPath.
		logDir.mkdirs();
		File logFile = new File(logDir,logName);
		try {
			// Append is false, so a log left by an earlier run is overwritten.
			Writer fw = new FileWriter(logFile.getPath(), false);
			System.out.println("Writing log information to file: " + logFile);
			setWriter(fw);
		} catch (IOException exception) {
			System.err.println("Unable to open log file: " + logFile);
		}

	}

	/**
	 * A null thrown logs only the message, with no stack trace.
	 */
	public final synchronized void error(String msg, Throwable thrown) {
		String str = getExceptionMsg(msg, thrown);
		writeMessage(str);
	}

	private final String getExceptionMsg(String msg, Throwable thrown) {
		// A fresh formatter is used here. This stamp is in addition to the one writeMessage adds.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy/MMM/dd HH:mm:ss");
		String when = sdf.format(new Date());
		StringBuffer sb = new StringBuffer();
		sb.append(when + " ERROR:\t");
		sb.append(msg + "\r\n");
		sb.append(thrown == null ? "" : stackTraceAsString(thrown));

		return sb.toString();
	}

	private final String stackTraceAsString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		try {
			t.printStackTrace(pw);
			pw.flush();
		} finally {
			// Closing pw also closes sw, which has no effect on a StringWriter, so its text stays
			// readable.
			pw.close();
		}

		sw.flush();

		return sw.toString();
	}
}
