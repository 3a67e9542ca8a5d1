/*
 * Gives the app a file-backed microlog4android logger and a way to upload its log file. initLogger
 * stores the app's internal files folder and must be called first. The first getLogger call then
 * hooks a LogAppender for sparklinglog.log in that folder onto the root logger. sendLog starts a
 * thread that posts the same file to a log server as multipart data and empties the file if the
 * upload completes.
 */
package com.calbeza.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.format.PatternFormatter;
import com.google.code.microlog4android.repository.DefaultLoggerRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * <p>
 * Static log class.  Uploads the collected log to a server.
 * </p>
 * 
 */
public class LoggerWrapper
{

	/**
	 * LogSenderThread always starts with ML_SILENT.
	 */
	public enum Type 
	{
		ML, ML_SILENT
	}

	private static Context mContext;
	private static final String TAG = "LoggerWrapper";


	private static final Class<?> clazz = LoggerWrapper.class;
	/**
	 * Set by initLogger and shared by the appender setup and the upload and clear steps.
	 */
	private static String FILEPATH = "";
	private static String FILENAME = "sparklinglog.log";


	public static void initLogger(Context context) {
		mContext = context;
		// Trailing slash because the file name is appended by plain string concatenation.
		FILEPATH = mContext.getFilesDir().getAbsolutePath()+"/";

	}

	/**
	 * Get the logger by clazz.
	 * 
	 * @param clazz
	 * @return the logger
	 */
	public static Logger getLogger(final Class<?> clazz)
	{

		if ( clazz == null )
		{
			throw new IllegalArgumentException("The clazz must not be null.");
		}

		// Root logger appenders are checked so the file appender is added only once;
		// configureLogger repeats the check under a lock.
		if ( LoggerFactory.getLogger().getNumberOfAppenders() < 1 )
		{
			configureLogger();
		}

		return( LoggerFactory.getLogger(clazz.getName()) );
	}


	/**
	 * Returns at once; the upload runs on its own thread.
	 */
	public static void sendLog(String message, String email, Context context) {
		LogSenderThread logSenderThread = new LogSenderThread(message, email, context);
		logSenderThread.start();
	}

	private static class LogSenderThread extends Thread {

		private Type type = Type.ML_SILENT;
		private String email = "";
		private String tag;
		private Context context;
		private String message;
		private final long maxLogSize = 250000;


		public LogSenderThread(final String message, String mail, Context  context)
		{
			this.message = message;
			this.email = mail;
			this.context = context;
			setName("LogSenderThread | Thread");
		}

		@Override
		public void run() {
			getLogger(clazz).debug("Log sending started");

			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = "sdk";

			// The device id is read only when READ_PHONE_STATE is granted; otherwise it stays
			// "sdk".
			if (context.getPackageManager().checkPermission(android.Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				deviceId = telephonyManager.getDeviceId();
			}

			if (deviceId == null) {
			}

			String addon;
			// type is ML_SILENT here, so only the message decides: "hi" gives [FEEDBACK], while
			// null or "" gives [EMPTY].
			if (type != Type.ML && type != Type.ML_SILENT || message != null && message.length() >= 1) {
				addon = "[FEEDBACK]";
			} else {
				addon = "[EMPTY]";
			}

			PackageInfo packageInfo = null;

			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				if (tag != null) {
					String appName = "acme";
					try
					{
						String versionName = packageInfo.versionName;
						int stringId = context.getApplicationInfo().labelRes;
						appName = context.getString(stringId);
					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
					final String subject = addon + " " + appName + " " + tag + " " + packageInfo.versionName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try
			{

				// With no email given, the package name is sent in its place.
				if (email == null || email.length() == 0) {
					email = context.getPackageName();
				}
				// The host comes from the calbeza.log.server system property, or a built-in
				// default; String.valueOf turns a null message into "null" before it is encoded.
				String url = "https://" + System.getProperty("calbeza.log.server", "203.0.113.10:8080") + "/LogService/log/upload/splogger?v=1.0&email="
						+ URLEncoder.encode(email, "UTF-8")
						+ "&msg=" + URLEncoder.encode(String.valueOf(message), "UTF-8");
				URL urlObj = new URL(url);

				MultipartUtility multipart = new MultipartUtility(urlObj.toString());
				File logFile = new File(FILEPATH + FILENAME);

				multipart.addFilePart("file", logFile);
				List<String> response = multipart.finish();

				Log.e(TAG, "SERVER REPLIED:");
				String res = "";
				for (String line : response) {
					Log.e(TAG, "Upload Files Response:::" + line);
					res+=line;
				}
				Log.e(TAG,"response :"+res);
				// The file is emptied only after the response is read; any failure above keeps it
				// for a later attempt.
				clearLogFile();
			} catch (Exception e) {
				Log.e(TAG,"log sending failed ");
				e.printStackTrace();

			}
		}

		private void clearLogFile(){
			try {
				// Opening without append truncates the file, so the empty write leaves it at zero
				// bytes.
				FileOutputStream fOut = new FileOutputStream(FILEPATH + FILENAME);
				String cl = new String();
				byte[] buffer = cl.getBytes();
				fOut.write(buffer);
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
				getLogger(clazz).error("Failed to clear the log file.");
			}
		}

	}


	/**
	 * Synchronized together with the repeated appender count check, so concurrent first calls add
	 * one appender, not two.
	 */
	private static synchronized void configureLogger()
	{
		if ( LoggerFactory.getLogger().getNumberOfAppenders() < 1 ) {

			PatternFormatter formatter = new PatternFormatter();
			formatter.setPattern("%d{ISO8601} %P %c - %m %T");

			Logger logger = DefaultLoggerRepository.INSTANCE.getRootLogger();
			// Events below INFO are not passed to the appender.
			logger.setLevel(Level.INFO);

			// The String constructor is used, so the appender writes to the internal folder
			// instead of looking up external storage.
			LogAppender appender = new LogAppender(FILEPATH);
			appender.setFileName(FILENAME);
			Log.e(TAG,"file "+FILEPATH+FILENAME);
			// Append mode keeps earlier entries each time the appender is opened.
			appender.setAppend(true);
			appender.setFormatter(formatter);

			logger.addAppender(appender);
		}

	}

}
