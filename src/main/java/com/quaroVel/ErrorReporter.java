package com.quaroVel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each uncaught exception as a report file among the app's private files, with the app's
 * package and version and the custom data the activity adds, then hands the exception on to the
 * handler that was the default before. At the next start the reports are offered as one mail.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String REPORT_SUFFIX = ".stacktrace";

	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;
	private Map<String, String> customData = new LinkedHashMap<String, String>();

	public void Init(Context context) {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A reporter left by an earlier start of the activity is passed over, so one crash makes
		// one report.
		if (previousHandler instanceof ErrorReporter)
			previousHandler = ((ErrorReporter) previousHandler).previousHandler;
		this.context = context.getApplicationContext();
	}

	/**
	 * Keeps the pair for the next report; a later value for the same key replaces the earlier one.
	 */
	public void AddCustomData(String key, String value) {
		customData.put(key, value);
	}

	public void uncaughtException(Thread thread, Throwable e) {

		StringWriter report = new StringWriter();
		PrintWriter printer = new PrintWriter(report);
		printer.println("Package: " + context.getPackageName());
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			printer.println("Version: " + pInfo.versionName + " (" + pInfo.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		for (Map.Entry<String, String> entry : customData.entrySet())
			printer.println(entry.getKey() + ": " + entry.getValue());
		e.printStackTrace(printer);
		printer.close();

		try {
			FileOutputStream fos = context.openFileOutput("stack-"
					+ System.currentTimeMillis() + REPORT_SUFFIX, 0);
			fos.write(report.toString().getBytes());
			fos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (previousHandler != null)
			previousHandler.uncaughtException(thread, e);
	}

	/**
	 * Offers the text of every report file as one mail, leaving the recipient to the user, and
	 * removes the files so each report is sent once. With no report nothing happens.
	 */
	public void CheckErrorAndSendMail(Context context) {

		StringBuilder reports = new StringBuilder();
		for (String name : context.fileList()) {
			if (!name.endsWith(REPORT_SUFFIX))
				continue;
			try {
				byte[] buf = new byte[(int) new File(context.getFilesDir(), name).length()];
				DataInputStream in = new DataInputStream(context.openFileInput(name));
				in.readFully(buf);
				in.close();
				reports.append(new String(buf)).append("\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
			context.deleteFile(name);
		}

		if (reports.length() == 0)
			return;

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("message/rfc822");
		send.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " error report");
		send.putExtra(Intent.EXTRA_TEXT, reports.toString());
		context.startActivity(Intent.createChooser(send, "Send error report"));
	}
}
