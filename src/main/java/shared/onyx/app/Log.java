/*
 * Static logger that writes each line to the platform log and to an appendable log file, keeps a
 * separate NMEA stream, and shows errors and hints in dialogs. Until setLogDirectory gives a path,
 * log() buffers lines in pendingLog. Setting the path drops out, so the first writeLine opens the
 * file lazily through ensureOutput, which also rotates the file once it passes the size limit. The
 * error and info methods prefix each line with the host's app version and a timestamp, and they
 * write nothing while no host is registered. close releases the file so that buildErrorReport can
 * read its tail for a mailed report.
 */
package shared.onyx.app;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import onyx.model.ModelRegistry;
import onyx.microedition.lcdui.MessageBox;
import onyx.platform.Platform;
import shared.onyx.data.FileUtils;
import shared.onyx.platform.Mailer;

public class Log {
	/**
	 * Lines passed to log() before any log path is set. setLogDirectory flushes them as a single
	 * writeLine.
	 */
	static StringBuffer pendingLog;
	/**
	 * Holds the log file's own path, not a folder: it is opened as the file, its tail is read for
	 * reports, and its parent is the folder searched for extra attachments.
	 */
	private static String logDirectory;

	/**
	 * Starts as System.out. A null value means the file has to be (re)opened by ensureOutput on
	 * the next write.
	 */
	public static PrintStream out = System.out;
	private static boolean verbose = true;
	/**
	 * logInfo drops any message whose level is above this value. debug passes this very value, so
	 * debug messages are always kept.
	 */
	private static int level	= 31;
	private static FileConnection logFile=null;
	private static FileConnection nmeaFile=null;
	private static PrintStream nmeaStream =null;	
	
	private static Object lock = new Object();
	/**
	 * Names looked up beside the log file and attached to error reports when they exist.
	 */
	private static String logFileNames[] = new String[] {"nmea.txt","app.state"};
	
	
	public interface LogFilter {
		public abstract boolean handle(String text, Throwable exeption);
	}
	/**
	 * When set and its handle returns true, logError and logErrorDetail write nothing.
	 */
	private static LogFilter filter;

	public static void setOutput(OutputStream out) {
		Log.out = new PrintStream(out);
	}

	public static void setLogDirectory(String logDir) {
		logDirectory = logDir;
		// Dropping the stream makes the next write open the new file. With a null path,
		// ensureOutput returns early and out stays null, so writeLine only reaches the platform
		// log.
		out = null;
		if (pendingLog != null) {
			writeLine(pendingLog.toString());
			pendingLog = null;
		} 
	}
	
	public static void setLogFile(String logFile) {
		setLogDirectory(logFile);
	}

	/**
	 * "app.log" becomes "app.bak". A name without a dot, or with a dot only at its start, just gets
	 * ".bak" appended. Dots in the folders of a path are not counted.
	 */
	private static String backupName(String f) {
		int s = f.lastIndexOf('/')+1;
		int i = f.indexOf('.', s);
		return (i>s ? f.substring(0,i) : f)+".bak";
	}
	
 
	private static FileConnection openLogFile(String fileName) throws IOException {
		// The size test below is in bytes. Above it the file is rotated: any old backup is
		// deleted, the current file is renamed to its backup name, and a new empty file is created
		// at the original path.
		FileConnection l = (FileConnection)Connector.open(fileName,Connector.READ_WRITE);
		if (!l.exists())
			l.create();
		else if (l.fileSize()>4096000L) {
			FileConnection b = (FileConnection)Connector.open(backupName(fileName),Connector.READ_WRITE);
			try {
				if (b.exists()) {
					b.delete();
				}
				b.close();
				// FileConnection.rename takes a bare name in the same folder, hence getName()
				// rather than the full URL.
				l.rename(backupName(l.getName()));
				l.close();
				//backup an dere stelle angelegt und l ist neu 
				l = (FileConnection)Connector.open(fileName,Connector.READ_WRITE);
				if (!l.exists())
					l.create();
			} catch (Exception e) {
			}
		}
		return l;
		
	}
	
	/**
	 * Checked again under lock so that two threads writing the first line do not both open the
	 * file.
	 */
	private static void ensureOutput() {
		if (out != null) 
			return;
		if (logDirectory == null)
			return;
		synchronized (lock) {
			if (out != null) 
				return;
			String fileName = logDirectory;
			try {
				logFile = openLogFile(fileName);
				// Opening the stream at the current file size appends after the existing content.
				setOutput(logFile.openOutputStream(logFile.fileSize()));
			} catch (Exception e) {
				Log.showDialog("ERROR","setLogFile: " + e + "(" + fileName+") bitte die SD-Card entfernen und wieder akivieren und die App restarten.");
			}
		}
	}
	
	/**
	 * Closes any previous NMEA stream and file first. A null name just ends NMEA logging, and a
	 * failure shows an error dialog.
	 */
	public static void setNmeaLogFile(String fileName) {
		try {
			if (nmeaStream!=null) {
				try {
					nmeaStream.close();
				} catch (Exception e) {
				}
				nmeaStream = null;
			}
			if (nmeaFile!=null) {
				try {
					nmeaFile.close();
				} catch (Exception e) {
				}
				nmeaFile = null;
			}
			if (fileName != null) {
				nmeaFile = openLogFile(fileName);
				nmeaStream = new PrintStream(nmeaFile.openOutputStream(nmeaFile.fileSize()));
			}
		} catch (Exception e) {
			Log.showDialog("ERROR","setNmeaLogFile failed: " + e + "(" + fileName +  ")");
		}
	}

	
	public static void log(String txt) {
		if (logDirectory == null) {
			if (pendingLog == null) 
				pendingLog = new StringBuffer();	
			pendingLog.append(txt).append("\n");
		} 
		else {
			writeLine(txt);
		}
			
	}
	public static void writeLine(String txt) {
		try {
			// Every line goes to the platform log first, whether or not a file stream is open.
			Platform.instance.log(txt);
			if (out == null)
				ensureOutput();
			if (out != null) {
				out.println(txt);
				out.flush();
			}
			//try recover
			if ((out != null) && out.checkError()) {
				close(false);
				ensureOutput();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Line separators become "<br>" plus a newline for HTML output. The file is closed first so
	 * that all written data is in it and its last 200 lines can be read; the next write reopens it
	 * through ensureOutput. A failure while reading the tail is added to the report as text.
	 */
	public static String buildErrorReport(String lzStr, String bnStr,  String fsString) {
		String nLStr = "\n";

		if (Platform.instance.isHtmlOutput()) {
			nLStr = "<br>" + nLStr;
		}
		StringBuffer report = new StringBuffer();
    	report.append("------------- Lizenz Nachrichten -------------");
    	report.append(nLStr);

    	report.append(lzStr);
    	report.append(nLStr);
    	report.append("------------- Fehler Informationen -------------");
    	report.append(nLStr);
    	report.append(bnStr);
    	try {
    		report.append(fsString);
    	} catch (Exception e) {
    		report.append("getNavbrInfoString(..) failed! " + e);
		}
        try {
        	close(false);
        	Vector<String> logLines = FileUtils.readLastLines(logDirectory, 200);
        	int size = logLines.size();
        	for (int i = 0; i < size; i++) {
				report.append(logLines.elementAt(i));
				report.append(nLStr);
			}
        } catch (Exception e) {
  		   report.append(e.toString());
	    }
		return report.toString();
	}
	
	public static void sendErrorReport(final String lzStr, final String bnStr, final String fsString) {
		// A one-element array and a list let doWork hand its results to done, because the
		// anonymous task can only capture final locals.
		final String[] result = new String[1];
		final StringList<String> imgNames = new StringList<String>();
		TaskScheduler.execute(new BackgroundTask() {

			@Override
			public void doWork() {
				result[0] = buildErrorReport(lzStr, bnStr, fsString) + "\n" + ModelRegistry.getHost().getStore().getReport();
				if (Log.logDirectory != null) {
					String logDir = FileUtils.getParent(Log.logDirectory);
					for (String name : Log.logFileNames) {
						String logFileName = FileUtils.join(logDir, name);
						if (FileUtils.exists(logFileName))
							imgNames.append(logFileName);							
					}
				}
				
			}

			@Override
			public void done() {
				// error is the task's recorded failure. On success the report is mailed with the
				// collected files attached, or nothing is sent when the host has no mailer.
				if (error == null) {
		        	String[] images = imgNames.toArray(new String[imgNames.size()]);
		        	Mailer mailService = ModelRegistry.getHost().getMailer();
		        	if (mailService != null) 
			   			mailService.sendMail(null, null,  
		   					new String[] {"support@trailview.example"},
		   					ModelRegistry.getHost().getAppTitle() +" - Trailview Fehlerinformation",
		   					result[0],
		   					images);
				}
				else {
					Log.reportError("Fehler beim versenden!", error);
				}
			}
        });		
	}


	public static void logError(String txt) {
		if ((filter != null) && filter.handle(txt, null))
			return;
		AppHost mi = ModelRegistry.getHost();
		if (mi != null) {
				writeLine("ERROR("+mi.getAppVersion()+") "+ DateFormatter.format(new Date()) + ' ' + txt);
		}
	}

	public static void logErrorDetail(String text, Throwable exc) {
		if ((filter != null) && filter.handle(text, exc))
			return;
		String detail = "";
		if (exc != null) {
			// The detail adds, on a new line, the exception text, its message and the platform's
			// stack trace.
			detail = "\n(" + exc.toString() + ": " + exc.getMessage() + ") " + Platform.instance.getStackTrace(exc);
		}
		AppHost mi = ModelRegistry.getHost();
		if (mi != null) {
			writeLine("ERROR("+mi.getAppVersion()+") "+DateFormatter.format(new Date()) +' ' + text + detail);
		}
	}
	
	public static void logHint(String txt) {
		logError(txt);
		if (verbose) {
			// suppress the debug information (class <xyz>)
			int i = txt.indexOf("(class");
			if (i > 0) {
				int j = txt.indexOf(")", i);
				if (j >= 0) {
					txt = txt.substring(0, i-1) + txt.substring(j+1);
				}
			}
			showDialog("Hinweis", txt);
		}
	}

	public static void reportError(String msgText, Throwable exc) {
		Log.showError(msgText, exc, true);		
	}
	
	public static void reportException(Throwable exc) {
		if (exc == null)
			return;
		String msgText = exc.getMessage();
		// Falls back to the class name when the exception has no message.
		if (msgText == null)
			msgText = exc.getClass().getName();
		showError(msgText, exc, true);
	}

	/**
	 * anzeige im dlg 
	 * @param text
	 */
	public static void showError(String text, Throwable exc, boolean block) {
		logErrorDetail(text, exc);
		if (verbose) {
			String excString = "";
			if (exc != null) {
				String excText = exc.getMessage();
				// The exception's message is shown in parentheses only when it is not blank.
				if ((excText != null) && (excText.trim().length() > 0))
					excString = "\n\n(" + excText + ")";
			}
			showDialog("Fehler", text + excString);
		}
	}

	private static void showDialog(String txt, String text) {
		MessageBox.getInstance().showDialog(txt, text, null, new javax.microedition.ui.Command[] {new javax.microedition.ui.Command("Ok", 0, 0) }, null);
	}

	
	public static void reportMessageWithArgs(String msgName, String[] context, Throwable t) {
		String msgText = StringUtils.format(msgName, context);
		Log.reportError(msgText, t);
	}
	
	public static void logInfo(String infoText, int msgLevel) {
		if (level < msgLevel)
			return;	
		
		AppHost mi = ModelRegistry.getHost();
		if (mi != null) {
			writeLine("INFO("+mi.getAppVersion()+", "+msgLevel+") "+DateFormatter.format(new Date()) +' ' + infoText);
		}
	}

	// Short names the app code uses: they hand on to the methods above.
	public static void error(String text) {
		logError(text);
	}

	public static void error(String text, Throwable exc) {
		logErrorDetail(text, exc);
	}

	public static void error(Throwable exc) {
		logErrorDetail(exc.getClass().getName(), exc);
	}

	public static void errorDialog(String text, Throwable exc) {
		reportError(text, exc);
	}

	public static void warn(String text) {
		logInfo(text, 0);
	}

	public static void info(String text) {
		logInfo(text, 1);
	}

	public static void debug(String text) {
		logInfo(text, level);
	}

	/** Logs a message for the user and shows it. */
	public static void show(String text) {
		if (text == null)
			return;
		log(text);
		showDialog("Hinweis", text);
	}

	public static void writeNmea(String text) {
		if (nmeaStream!=null) {
			nmeaStream.println(text);
			nmeaStream.flush();
		}
	}
	
	public static boolean isNmeaLogActive() {
		return (nmeaStream!=null);
	}

	/**
	 * log File sofort einschreiben
	 */
	public static void close(boolean closeFiles) {
		// System.out is never closed. Any other stream is closed, which flushes it, and out
		// becomes null so the next write reopens the file.
		if ((out != null) && (out != System.out)) {
			out.close();
			out = null;
		}
		if (logFile!=null) {
			try {
				logFile.close();
			} catch (Exception e) {
			}
		}
		// Also ends NMEA logging and clears the log path, so later log() calls buffer in
		// pendingLog again.
		if (closeFiles) {
			setNmeaLogFile(null);
			setLogDirectory(null);
		}
	}
}
