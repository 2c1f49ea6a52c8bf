/*
 * Runs the app's single polling connection to the multicall server. A background thread batches
 * queued JSON requests from RequestMaker, posts them and hands each response to DataParser. run()
 * ticks every 300 ms; on every fourth tick, or when RequestMaker reports important data, it sends
 * the pending batch through httpRequest(), executeRequest() and runContent(). All of this runs
 * under the DataParser.objJsonRequests lock that also guards the request queue. Static helpers
 * build the shared request headers, send plain and gzip-aware HTTP requests through one shared
 * HttpClient, and upload files as multipart posts.
 */
package com.fenritor.pca.http;

import android.os.Build;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.billing.inapp.util.VerifiedPurchaseManager;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyDialog;
import com.fenritor.pca.datamodel.chat.MyIMail;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.datamodel.exception.ProtocolUnknownException;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.services.InitService;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.notification.NENotification;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Main connection
 *
 */
public class ConnectionClass implements Runnable {
        /** Server host for multicall queries */
        public static final String MULTICALL_HOST = host("multicall.example");
        /** Server host for uploading to image booth, non-multicall actually */
        public static final String MULTICALL_IMAGE_HOST = host("images.example");
        /** Every server host the app names; the system property pca.host (host:port) points them all at one server */
        public static String host(String host) {
                // Returns the pca.host system property when set, otherwise the given host; the two
                // host constants above read it once, when the class loads.
                return System.getProperty("pca.host", host);
        }
        /**
         * path suffix for additional protocol parameters.
         */
        public static String MULTICALL_URL = "/mc2/1.07/";
        /**
         * Milliseconds run() sleeps per tick; four ticks make a normal send interval of roughly
         * 1.2 s plus work time.
         */
        private final static int SMALL_TIMEOUT = 300;
        /**
         * Extra pause in the outer loop after each send, added to another SMALL_TIMEOUT.
         */
        private final static long SLEEP_TIME = 500;

        /** path to receive client-uploaded pictures like profile pictures etc. */
        public static final String UPLOAD_URL = "/java/upload.php5";

        /**
         * Shared by all requests and set by the private constructor, so the static request methods
         * need getInstance() to have run first.
         */
        private static HttpClient client = null;

        private static Hashtable<String, String> requestHeaders = null;

        private static ConnectionClass instance = null;

        /**
         * Counts 300 ms ticks since the last send check; it is reset only when a check ends
         * without sending.
         */
        private int ticCount = 0;
        /**
         * Makes the very first send check of the instance skip initTicker().
         */
        private boolean firstRun = true;

        private static final long MAX_REQUEST_TIME = 35000;
        private long startRequestTime = 0;
        /**
         * True only while executeRequest() runs runContent(), so checkAlive() ignores idle time.
         */
        private boolean inRequest = false;

        private Thread thread = null;
        /**
         * initTicker() asks for dialog information at most once per 20 s: after a request at t =
         * 0, the next comes on the first tick after t = 20000 ms.
         */
        private static long DIALOG_REQUEST_TTL = 20 * 1000;

        /**
         * Cleared by stop(). While it is false, run() exits, executeRequest() sends nothing and
         * isNetworkFail() reports true. A successful response sets it true again.
         */
        private volatile boolean active = true;
        private long lastDialogRequest = 0;

		/**
		 * The JSON batch being sent. run() takes a new batch from RequestMaker only while this is
		 * null. It is cleared after a successful parse or by startThread().
		 */
		private String _content;

        private ImageDownloader imageDownloader;

        public static ConnectionClass getInstance() {
                if (instance == null) {
                        instance = new ConnectionClass();
                }
                return instance;
        }

        /**
         *
         * @return the ImageDownloader instance for the connection.
         */
        public ImageDownloader getImageDownloader() {
                return this.imageDownloader;
        }

        public boolean isNetworkFail() {
                return !active;
        }

        private ConnectionClass() {
                client = new DefaultHttpClient();
                this.imageDownloader = new ImageDownloader();
        }

        /**
         * Runs before each send check except the first. It queues a dialog-information request
         * once the 20 s TTL has passed, then reads chat data for the active profile, gallery,
         * rooms and dialogs. Empty ids, zero room ids and rooms not found are skipped.
         */
        private void initTicker() {
                if (lastDialogRequest + DIALOG_REQUEST_TTL < System
                                .currentTimeMillis()) {
                        RequestMaker.getInstance().dialogsInformation();
                        lastDialogRequest = System.currentTimeMillis();
                }

                // results below are unused; the getters are called for their side effects
				MyIMail[] myImails=ChatData.getInstance().getMyImails();
                if (myImails.length>0){
                        myImails[0].getId();
                }

                ChatData.getInstance().getTopMedia().getTopPictures();

                String apid=ChatData.getInstance().getCurrentActiveProfile();
                if (apid!=null && !"".equals(apid)){
                        ChatData.getInstance().getProfileById(apid).getNick();
                }
                String apida=ChatData.getInstance().getCurrentActiveGallery();
                if (apida!=null && !"".equals(apida)){
                        ChatData.getInstance().getProfileById(apida).getGallery();
                }

                long[] ll=ChatData.getInstance().getMyActiveRooms();
                PCAUtils.log("AR: Length: "+ll.length);
                for (int i = 0; i < ll.length; i++) {
                        long rid=ll[i];
                        PCAUtils.log("AR: rid: "+rid);
                        if (rid!=0){
                                Room r=ChatData.getInstance().getRoomById(rid);
                                if (r!=null){
                                        r.getUserCnt();
                                        r.getRoomMsgs();
                                }
                        }
                }

                ChatData.getInstance().getMyActiveDialogs();

                MyDialog[] tt=ChatData.getInstance().getMyDialogs();
                for (int i = 0; i < tt.length; i++) {
                        tt[i].getRoomMsgs();
                }
        }

        /**
         * Takes the queue lock so RequestMaker is not cleared while run() is reading its JSON
         * data.
         */
        public void clearRequestMaker() {
                synchronized (DataParser.objJsonRequests) {
                        RequestMaker.getInstance().clear();
                }
        }

        /**
         *
         * @return the global base HTTP request headers which should be included
         *         in all HTTP requests, including uploads
         */
        public static Hashtable<String, String> getRequestHeaders() {
                // A fresh Hashtable is built on each call. A null User-Agent or device id is
                // skipped because Hashtable.put throws NullPointerException on null values.
                requestHeaders = new Hashtable<String, String>();
                String ua = MainActivity.getUserAgent();
                if (ua != null) {
                        requestHeaders.put("User-Agent", ua);
                }
                String did = ChatData.getDeviceId();
                if (did != null) {
                        requestHeaders.put("Device-UID", did);
                }
                requestHeaders.put("Client-Name", "android");
                requestHeaders.put("Client-Version", RequestMaker.version);
                requestHeaders.put("Accept-Encoding", "gzip,deflate");
                return requestHeaders;
        }

        /**
         * Posts the bytes as a multipart file to the image host on port 80, with the global
         * headers and the account id in field uid. Returns the response body, or null when sending
         * throws.
         */
        public static String uploadFile(final String fileName, final byte[] postBytes) {
                HttpMultipartClient client = new HttpMultipartClient(MULTICALL_IMAGE_HOST, UPLOAD_URL, 80);
                client.addFile(fileName, new ByteArrayInputStream(postBytes), postBytes.length);
                client.setRequestMethod("POST");

                // add global headers (User-Agent, Device-UID,
                // Client-Name/-Version, Accept-Encoding)
                Hashtable<String, String> rh = getRequestHeaders();
                Enumeration<String> en = rh.keys();
                while (en.hasMoreElements()) {
                        String k = en.nextElement();
                        client.addHeader(k, rh.get(k));
                }

                client.addField("uid", ChatData.getInstance().getAccId());
                try {
                        client.send();
                } catch (Exception exx) {
                        PCAUtils.log(exx);
                        return null;
                }

                return client.getResponseBody();
        }

        public static String execHttpRequest(final String host, final String url,
                        final boolean post,
                        final Hashtable<String, String> params,
                        final String fileField,
                        final String fileName, final String fileType,
                        byte[] fileBytes, boolean firstStart) throws Exception {

                if (fileBytes==null){
                        String requestUrl = "http://" + host + url;
        	            HttpRequestBase httpRequest;

                    if(post) {
                        HttpPost request = new HttpPost(requestUrl);

                        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                        final Enumeration<String> keys = params.keys();
                        while (keys.hasMoreElements()) {
                                String key = keys.nextElement();
                                String val = params.get(key);

                                nvps.add(new BasicNameValuePair(key, val));
                        }
                        request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                        httpRequest = request;
                    } else {
                        httpRequest = new HttpGet(requestUrl);
                    }

                        Hashtable<String, String> rh = getRequestHeaders();
                        Enumeration<String> en = rh.keys();
                        while (en.hasMoreElements()) {
                                String k = en.nextElement();
                                httpRequest.addHeader(k, rh.get(k));
                        }

						// Accept-Encoding is dropped because this path does no gzip decoding and
						// BasicResponseHandler returns the entity text as is. BasicResponseHandler
						// also throws for status codes of 300 and above.
						httpRequest.removeHeaders("Accept-Encoding");
						final ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        return client.execute(httpRequest, responseHandler);
                } else {
                        return uploadFile(fileName, fileBytes);
                }
        }

        /**
         * Posts content as the raw UTF-8 body. The response is read by hand so that a gzip-encoded
         * body can be unwrapped before it becomes a string.
         */
        public static String execMulticallHttpRequest(final String host, final String url,
                        final boolean post,
                        final String content,
                        final String fileField,
                        final String fileName, final String fileType,
                        byte[] fileBytes, boolean firstStart) throws Exception {

                if (fileBytes==null){
					HttpRequestBase httpRequest = null;
                    String requestUrl = "http://" + host + url;
        	        if(post) {
                        HttpPost request = new HttpPost(requestUrl);
                        StringEntity reqEntity = new StringEntity(content, "UTF-8");
                        request.setEntity(reqEntity);
						httpRequest = request;
                    } else {
						httpRequest = new HttpGet(requestUrl);
					}

                        Hashtable<String, String> rh = getRequestHeaders();
                        Enumeration<String> en = rh.keys();
                        while (en.hasMoreElements()) {
                                String k = en.nextElement();
                                httpRequest.addHeader(k, rh.get(k));
                        }

                        final HttpResponse response = client.execute(httpRequest);

						InputStream in = response.getEntity().getContent();
						try {
						final Header contentEncoding = response.getFirstHeader("Content-Encoding");
						// getRequestHeaders() advertised gzip,deflate, so a gzip reply arrives
						// compressed and is wrapped here; the header compare ignores case.
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                			in = new GZIPInputStream(in);
                		}
						final String responseBody = convertStreamToString(in);

						return responseBody;
						} finally {
				            // Closing the content stream releases the connection back to the
				            // client; a close error is ignored so it cannot replace the returned
				            // body.
				            try{ in.close(); } catch(Exception e) {}
						}
                } else {
                        return uploadFile(fileName, fileBytes);
                }
        }

        private static String convertStreamToString(InputStream is)
        {
            String str = "";
            try {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as one token. An empty stream throws NoSuchElementException and yields an
                // empty string.
                str = new Scanner(is).useDelimiter("\\A").next();
            } catch(NoSuchElementException exx) {
               // empty stream
            }
            return str;
        }

		/**
		 * Called from run() while it already holds objJsonRequests; Java monitors are reentrant,
		 * so this does not block. The queue and RequestMaker are cleared only on success, so a
		 * failed batch stays queued.
		 */
		public void httpRequest() {
			   synchronized(DataParser.objJsonRequests) {
                        boolean result= executeRequest();
                       if(result){
                        clearRequestMaker();
                       DataParser.jsonRequests.removeAllElements();
                       }
			}
		}

        public boolean isNetworkAvailable() {
                // No network checking at all.
                return true;
        }

        /**
         * The SDK emulator product names count as emulators, which skip the network check in
         * runContent.
         */
        private boolean isEmulator() {
            return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
        }

        /**
         * Tests the _content field rather than the parameter; executeRequest() passes the same
         * value. On success it parses the response into chat data and clears _content. On failure
         * it sends a protocolUnknown or networkError notification with the exception message and
         * keeps _content.
         */
        private boolean runContent(final String _content) {
			boolean result = true;

			if(null == this._content) {
				result = false;
			} else if(!isEmulator() && !isNetworkAvailable()) {
				ApplicationFacade.getInst().sendNotification("networkError","no network enabled","0");
				result= false;
			} else {
                                PCAUtils.log("REQUEST: "+_content);
				try {
					final String responseBody = execMulticallHttpRequest(MULTICALL_HOST, MULTICALL_URL, true, _content, null, null, null, null, false);
                    PCAUtils.log("RESPONSE: "+ responseBody);
					DataParser.parse(responseBody);

					// main connection reset
					active = true;
									
					this._content = null;
				} catch (final Exception e) {
					PCAUtils.log(e);
					result=false;

					if(e instanceof ProtocolUnknownException) {
						ApplicationFacade.getInst().sendNotification("protocolUnknown", e.getMessage(),"0");
					} else {
						ApplicationFacade.getInst().sendNotification("networkError", e.getMessage(),"0");
					}
				}
                }

			return result;
        }

        public void startThread() {
                active = true;
                this._content = null;
                startRequestTime = System.currentTimeMillis();
                if (thread != null) {
                        thread = null;
                }
                this.thread = new Thread(this);
                this.thread.start();
        }

        /**
         * Stops the watchdog first, then clears active so run() and executeRequest() stop. It also
         * interrupts the poller and closes connections idle for more than 5 s.
         */
        public void stop() {
        	HttpChecker.getInstance().stopChecker();
        	active = false;
        	try {
        		if(thread != null) {
					thread.interrupt();
				}
			} catch (final Throwable e) {
        		PCAUtils.log(e);
			}
			
			client.getConnectionManager().closeIdleConnections(5, TimeUnit.SECONDS);
            thread = null;
        }

        /**
         * Called each second by HttpChecker. It sends a networkError notification with
         * Boolean.FALSE when a request has run over 35 s and no such notice is showing; a request
         * started 36000 ms ago trips it. This repeats each second until the notice shows or the
         * request ends.
         */
        public void checkAlive() {
                if (inRequest && System.currentTimeMillis()-startRequestTime>MAX_REQUEST_TIME){
                        if (!NENotification.isVisible()){
                                try {
                                        ApplicationFacade.getInst().sendNotification("networkError", Boolean.FALSE,"0");
                                } catch (Exception ex) { }
                        }
                }
        }

        /**
         * The inner loop ticks every 300 ms. After a send it breaks to the outer loop, which
         * pauses about 800 ms and rechecks activities before ticking again. A non-zero response
         * code ends the thread for good, and exceptions are swallowed so polling goes on while
         * active.
         */
        public void run() {
                RequestMaker requestMaker = RequestMaker.getInstance();
                while (active) {
                	try {
	                        InitService.getInstance().checkActivities();
	                        while (active) {
	                                if (ChatData.getInstance().getResponseCode() != 0)
	                                        return;
	
	                                ticCount++;
	
	                                // The break after a send skips the ticCount reset, so ticCount
	                                // stays at 4 or more and the next inner pass checks again at
	                                // once.
	                                if ((ticCount >= 4)||requestMaker.hasImportantData()) {
	
	                                        VerifiedPurchaseManager.run();
	
	                                        if (!firstRun) {
	                                                initTicker();
	                                        }
	                                        firstRun = false;
	
	                                        synchronized(DataParser.objJsonRequests) {
												boolean hasData = requestMaker.hasData();
												if (hasData) {
													// A batch is taken only when none is pending; while
													// one is still pending, the tick just resets the
													// counter.
													if(null == _content) {
														_content = requestMaker.getJSONData();
														httpRequest();
														break;
													}
												}
													ticCount = 0;
												}
	                                }
	
	                                try{
	                                        Thread.sleep(SMALL_TIMEOUT);
	                                }catch(Exception ex){
	
	                                }
	                        }
	
	                        VerifiedPurchaseManager.run();
	
	                        try{
	                                Thread.sleep(SMALL_TIMEOUT);
	                        }catch(Exception ex){
	
	                        }
	                        Thread.sleep(SLEEP_TIME);
                        }catch(Exception e){}
                }
        }

        /**
         * Returns false and sends nothing when the response code is non-zero, the account is
         * banned, no batch is pending or the connection is stopped. Otherwise it marks the request
         * in flight for checkAlive() and returns runContent's result.
         */
        private boolean executeRequest() {
                // Check conditions if requests should be performed
                if (ChatData.getInstance().getResponseCode() != 0)
                        return false;
                if (ChatData.getInstance().isBanned())
                        return false;

                boolean result=false;

                if (_content != null && active) {
                        inRequest = true;
                        startRequestTime = System.currentTimeMillis();
                        result = runContent(_content);
                        inRequest = false;
                }
                else if (ChatData.getInstance().isBanned())
                        result=false;
                return result;
        }

}
