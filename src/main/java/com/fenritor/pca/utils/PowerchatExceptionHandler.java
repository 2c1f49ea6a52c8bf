/*
 * On construction, installs a process-wide handler for uncaught exceptions that sends a crash
 * report and then passes the exception on to whatever handler was in place before. The report is a
 * JSON object holding the stack trace text and DeviceInfo's data, posted to /backtrace.php. A
 * watchdog thread, started just before the send, calls finish on MainActivity if that instance
 * still exists after about ten seconds.
 */
package com.fenritor.pca.utils;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.http.ConnectionClass;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerchatExceptionHandler {

	Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			
			// Write the error to log
			PCAUtils.log(e);
			
            // Collect stack trace
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();

            // Hand over the error backtrace
	        JSONObject json = new JSONObject();
	        try {
	        	json.put("stacktrace", stacktrace);
			} catch (JSONException e1) {
				PCAUtils.log(e1);
			}
	        try {
	        	json.put("deviceInfo", DeviceInfo.getJSON());
			} catch (JSONException e1) {
				PCAUtils.log(e1);
			}

			startExitChecker();
	        
	        try {
	        	ConnectionClass.execMulticallHttpRequest(ConnectionClass.host("reports.example"), "/backtrace.php", true, json.toString(), null, null, null, null, false);
			} catch (Exception e1) {
				PCAUtils.log(e1);
			}
	        
			// Let default uncaught exception handler end the execution
            defaultExceptionHandler.uncaughtException(thread, e);
        }
    };

    /**
     * Field initializers run before the constructor body, so this captures the previous default
     * handler before the constructor replaces it; captured afterwards, the handler would hand the
     * exception back to itself.
     */
    Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    public PowerchatExceptionHandler() {
    	Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

	public void startExitChecker() {
	
		Thread exitCheckThread = new Thread() {

			private static final long SMALL_WAIT_TIME = 1000;
			private static final long WAIT_TIME = 10000;

			@Override
			public void run() {

				try {
					long startTime = System.currentTimeMillis();
	
					boolean killApp = true;
					// Sleeps in 1-second steps, so about ten checks happen at most; the loop stops
					// early once MainActivity's instance is null.
					while (System.currentTimeMillis() - startTime < WAIT_TIME) {
						try {
							Thread.sleep(SMALL_WAIT_TIME);
						} catch (InterruptedException e) {
							PCAUtils.log(e);
						}
						if (MainActivity.getInstance() == null) {
							// We can end the check here as the app has already shut down
							killApp = false;
							break;
						}
					}
					
					if (killApp) {
						MainActivity.getInstance().finish();
					}
					
				} catch (Exception e) {
					
				}
			}
		};
		exitCheckThread.start();
	}
}
