/*
 * Receives chat events from a server and merges them into the shared ChatData store, either
 * through a socket.io client or through a WebView page that calls back into this class. start()
 * opens the socket under syncObj, identifies the session and routes each "message" event by its
 * msgType to an append, delete or dialog handler. Each handler rebuilds a room's message array and
 * then broadcasts a refresh notification. A one-time watchdog falls back to the WebView with XHR
 * polling if no callback arrives within ten seconds. stop() tears down both paths.
 */
package com.fenritor.pca.http;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.RoomMessage;
import com.fenritor.pca.datamodel.chat.Settings;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocket {
    /**
     * Value of the "type" field that marks a JSON frame as a room message in the JSONObject
     * callback.
     */
    private static final String						TYPE_ROOM_MESSAGE	= "message";
    /**
     * Chat endpoint on the messaging host; url() returns the same value to the WebView page.
     */
    private static final String URL = "http://" + ConnectionClass.host("io.messaging.example") + "/chat/";
    /**
     * Public instance methods are reachable from page script under the name "wspca" once
     * startWebView registers an instance.
     */
    public String getSessionId() {
    	return ChatData.getInstance().getSessId();
    }
    
    public String url() {
    	return URL;
    }
    
    public void onMessage(String message) {
    	PCAUtils.log("WEBSOCKET", "Server triggered event " + message);
        try {
			// Events are wrapped in a "msg" object; a missing "msg" or "msgType" throws and the
			// whole event is only logged.
			JSONObject jso=new JSONObject(message).getJSONObject("msg");

            // "public", "private" and "private_system" all take the same append path; unknown
            // types are ignored silently.
            if ("public".equals(jso.getString("msgType"))) {
                parseRoomMessage(jso);
            } else if ("private".equals(jso.getString("msgType"))) {
                parseRoomMessage(jso);
            } else if ("private_system".equals(jso.getString("msgType"))) {
                parseRoomMessage(jso);
            } else if ("delete".equals(jso.getString("msgType"))) {
                deleteRoomMessage(jso);
            } else if ("dialog".equals(jso.getString("msgType"))) {
                parseDialogMessage(jso);
            }
		} catch (JSONException e) {
            PCAUtils.log("WEBSOCKET", e);
		}
    }
    
    /**
     * Guards started, transport and socket across start(), stop() and the watchdog thread.
     */
    private static final Object syncObj=new Object();
    private static volatile boolean	started=false;
    /**
     * Set by every socket callback; the watchdog reads it to tell a stalled connection from a live
     * one.
     */
    private static volatile boolean gotResponse=false;
    /**
     * Ensures the stall watchdog is scheduled at most once per process, however often start()
     * runs.
     */
    private static boolean firstRun=true;
    /**
     * Null means the socket.io default; the watchdog sets it to "xhr-polling", which later start()
     * calls pass on.
     */
    private static String transport=null;
    private static SocketIO	socket=null;
    
    public static void stopWebView() {
    	try {
    		final WebView wv=(WebView) MainActivity.getInstance().findViewById(R.id.ws);
    		wv.post(new Runnable() {
    			public void run() {
    				// Disconnects the page's own socket and then blanks the page, so its script
    				// stops calling back into this class.
    				wv.loadUrl("javascript:(function(){socket.disconnect();window.location='about:blank';})();");
    			}
    		});
    	} catch (Throwable t) {
    		PCAUtils.log(t);
    	}
    }
    
    /**
     * Limits WebView navigation to about:blank or pages bundled under the ws asset folder; any URL
     * containing ".." is refused, so the asset-folder prefix cannot be escaped.
     */
    private static boolean isLocalPage(String url) {
    	if (url == null) {
    		return false;
    	}
    	if ("about:blank".equals(url)) {
    		return true;
    	}
    	return url.startsWith("file:///android_asset/ws/") && !url.contains("..");
    }
    
    public static void startWebView() {
    	new Thread(new Runnable() {
    		@SuppressLint("SetJavaScriptEnabled")
			public void run() {
    			try {
    				// Waits ten seconds before reading the setting; an interrupt aborts the start.
    				Thread.sleep(10000);
    			} catch (InterruptedException e) {
    				PCAUtils.log(e);
    				return;
    			}
    			PCAUtils.log("WEBSOCKET", "Before start: "+Settings.getSettings().isUseWebSockets());
    			if (Settings.getSettings().isUseWebSockets()) {
    				PCAUtils.log("WEBSOCKET", "Starting");
    				final WebView vw=((WebView)MainActivity.getInstance().findViewById(R.id.ws));
    				vw.post(new Runnable() {
    					// WebView calls must run on its UI thread, hence post() rather than
    					// setting it up on this worker thread.
    					public void run() {
    						PCAUtils.log("WEBSOCKET", "Starting...");
    						vw.setWebViewClient(new WebViewClient() {
    			    			public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			    				if (isLocalPage(url)) {
    			    					view.loadUrl(url);
    			    				} else {
    			    					PCAUtils.log("WEBSOCKET", "Navigation ignored: " + url);
    			    				}
    			    				// Returning true means the WebView never follows a link by
    			    				// itself; allowed URLs are loaded explicitly above.
    			    				return true;
    			    			}
    			    		});
    			    		WebSettings settings = vw.getSettings();
    			    		settings.setJavaScriptEnabled(true);
    			    		vw.addJavascriptInterface(new WebSocket(), "wspca");
    			    		vw.loadUrl("file:///android_asset/ws/ws.html");
    			    		PCAUtils.log("WEBSOCKET", "Started :)");
    					}
    				});
    			}
    		}
    	}).start();
    }
    
    /**
     * Holds syncObj for the whole connect, so it cannot interleave with stop() or the watchdog
     * fallback.
     */
    public static void start() {
    	synchronized (syncObj) {
    		String clientId=ChatData.getInstance().getSessId();
    		if (firstRun) {
    			firstRun=false;
    			new Thread(new Runnable() {
					public void run() {
	    				try {
	    					Thread.sleep(10000);
	    				} catch (InterruptedException e) {
	    					return;
	    				}
	    				if (!gotResponse) {
	    					synchronized (syncObj) {
	    						PCAUtils.log("WEBSOCKET", "STALLED CONNECTION DETECTED. FALLBACK TO XHR");
	    						stop();
	    						// Recorded for the next start(); this block itself only switches
	    						// delivery to the WebView page.
	    						transport="xhr-polling";
	    						startWebView();
	    					}
	    				}
	    			}
	    		}).start();
    		}
    		if (!started) {
    			// Only on emulator builds is the JVM told to prefer IPv4 before the socket is
    			// created.
    			if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)) {
    				System.setProperty("java.net.preferIPv6Addresses", "false");
    				System.setProperty("java.net.preferIPv4Stack", "true");
    			}
    			try {
    				Properties properties = new Properties();
    				// The session id travels as connection property "s" and again in the "id"
    				// frame sent after connect.
    				properties.put("s", clientId);
    				if (transport!=null) {
    					properties.put("transport", transport);
    					PCAUtils.log("WEBSOCKET", "Using transport:"+transport);
    				}
    				socket = new SocketIO(URL, properties);
    			} catch (MalformedURLException e) {
    				PCAUtils.log("WEBSOCKET", e);
    				return;
    			}
    			socket.connect(new IOCallback() {
    				/**
    				 * A JSON message from the server has arrived.
    				 */

    				@Override
    				public void onMessage(JSONObject json, IOAcknowledge ack) {
    					gotResponse=true;
    					try {
    						PCAUtils.log("WEBSOCKET", "Server said(JSONObject):" + json.toString());
    						String type=json.getString("type");
    						if (TYPE_ROOM_MESSAGE.equals(type)) {
    							// Only the "data" payload is parsed; other types are logged and
    							// dropped.
    							json=json.getJSONObject("data");
    							parseRoomMessage(json);
    						}
    					} catch (JSONException e) {
    						PCAUtils.log("WEBSOCKET", e);
    					}
    				}
    				
    				@Override
    				public void onMessage(String data, IOAcknowledge ack) {
    					gotResponse=true;
						PCAUtils.log("WEBSOCKET", "Server said(String): " + data);
    				}

    				@Override
    				public void onError(SocketIOException socketIOException) {
    					gotResponse=true;
						PCAUtils.log("WEBSOCKET", socketIOException);
    					// Clearing started first makes the stop() below skip disconnect, and lets
    					// the restarted start() build a new socket.
    					started=false;
    					stop();
    					errorCount++;
    					// Up to 100 retries, each after a five-second pause on this callback's
    					// thread; onConnect resets the count to zero.
    					if (errorCount<=100)
	    					try {
								Thread.sleep(5000);
								start();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
    				}

    				@Override
    				public void onDisconnect() {
    					gotResponse=true;
						PCAUtils.log("WEBSOCKET", "Connection terminated.");
    					started=false;
    				}

    				@Override
    				public void onConnect() {
    					gotResponse=true;
						PCAUtils.log("WEBSOCKET", "Connection established.");
    					errorCount=0;
    				}

    				/**
    				 * Server triggered events will arrive here.
    				 */
    				@Override
    				public void on(String event, IOAcknowledge ack, Object... args) {
    					gotResponse=true;
    					// Same routing as the instance onMessage, but the payload is the first
    					// event argument, cast to JSONObject.
    					if (event!=null && event.equals("message") && args.length>0) {
    						try {
								JSONObject jso=((JSONObject)args[0]).getJSONObject("msg");

								if ("public".equals(jso.getString("msgType"))) {
									parseRoomMessage(jso);
								} else if ("private".equals(jso.getString("msgType"))) {
									parseRoomMessage(jso);
								} else if ("private_system".equals(jso.getString("msgType"))) {
									parseRoomMessage(jso);
								} else if ("delete".equals(jso.getString("msgType"))) {
									deleteRoomMessage(jso);
								} else if ("dialog".equals(jso.getString("msgType"))) {
									parseDialogMessage(jso);
								}
							} catch (JSONException e) {
								PCAUtils.log("WEBSOCKET", e);
							}
    					}
						PCAUtils.log("WEBSOCKET", "Server triggered event '" + event + "'");
    				}
    			});
    			JSONObject json;
    			JSONObject data;
    			json=new JSONObject();
    			data=new JSONObject();
    			try {
					json.put("type", "id");
					data.put("id", clientId);
    				json.put("data", data);
					socket.send(json);
					// Only reached if the identification frame was built and sent; a JSON failure
					// leaves started false.
					started=true;
				} catch (JSONException e) {
					PCAUtils.log("WEBSOCKET", e);
				}
    		}
    	}
    }
    /**
     * Consecutive socket errors since the last successful connect.
     */
    private static int errorCount=0;
    
    /**
     * The WebView is stopped outside the lock; the socket is disconnected only if start()
     * completed.
     */
    public static void stop() {
    	stopWebView();
    	synchronized (syncObj) {
    		if (started) {
    			socket.disconnect();
    			started=false;
    		}
    	}
    }
    
    public static boolean isStarted() {
    	return started;
    }
    
    private static void parseRoomMessage(JSONObject json) {
    	long roomId=0;
    	int error=0;
		try {
			// A missing roomId leaves it at 0 and sets error to 1, which the notification passes
			// on as the string "1".
			roomId=json.getLong("roomId");
		} catch (JSONException e) {
			error=1;
			PCAUtils.log("WEBSOCKET", e);
		}
		JSONArray jarr=new JSONArray();
		jarr.put(json);
		// The room id is narrowed to int for the lookup but stored and notified as a long.
		RoomMessage[] messages = ChatData.getInstance().getRoomMsgForRoom((int) roomId);
		PCAUtils.log("WEBSOCKET", "roomId:"+roomId+" messages: "+messages);
		int count;
		if (messages==null) {
			count=1;
		} else {
			count=messages.length+1;
		}
        // Builds a copy one slot longer: with 3 stored messages, indexes 0 to 2 are copied and the
        // new message goes at index 3.
        RoomMessage newMessages[]=new RoomMessage[count];
        if (messages!=null) {
			System.arraycopy(messages, 0, newMessages, 0, count-1);
		}
		// The single event is wrapped in a one-element array so the shared parser can be reused;
		// its first result is the new message.
		newMessages[count-1]=DataParser.getRoomMsgs(jarr)[0];
		PCAUtils.log("WEBSOCKET", "Room messages:"+count);
		ChatData.getInstance().setRoomMsgsById(roomId, newMessages);
		// refresh messages
		PCAUtils.log("WEBSOCKET", "REFRESHING ROOMS");
		// Rooms not found as public rooms are announced as dialog updates; the error flag goes
		// along as "0" or "1".
		ApplicationFacade.getInst().sendNotification(ChatData.getInstance().getOnlyPublicRoomById(roomId)==null?"myDialogMessagesLoaded":"myRoomMessagesLoaded", roomId, ""+error);
    }

    private static void deleteRoomMessage(JSONObject json) {
        long roomId=0;
        int error=0;
        try {
            roomId=json.getLong("roomId");
        } catch (JSONException e) {
            error=1;
            PCAUtils.log("WEBSOCKET", e);
        }
        JSONArray jarr=new JSONArray();
        jarr.put(json);
        RoomMessage[] messages = ChatData.getInstance().getRoomMsgForRoom((int) roomId);
        PCAUtils.log("WEBSOCKET", "roomId:"+roomId+" messages: "+messages);
        RoomMessage del=DataParser.getRoomMsgs(jarr)[0];
        ArrayList<RoomMessage> nm=new ArrayList<RoomMessage>();
        if (messages!=null) {
            for (int i=0; i<messages.length; i++) {
                // Keeps every stored message whose id differs from the parsed event's, so stored
                // ids 5, 6, 7 with a delete of 6 leave 5 and 7; an unknown id leaves the list
                // unchanged.
                if (messages[i].getMsgId() != del.getMsgId()) {
                    nm.add(messages[i]);
                }
            }
        }
        RoomMessage newMessages[]=new RoomMessage[nm.size()];
        PCAUtils.log("WEBSOCKET", "Room messages:"+nm.size());
        nm.toArray(newMessages);
        ChatData.getInstance().setRoomMsgsById(roomId, newMessages);
        // refresh messages
        PCAUtils.log("WEBSOCKET", "REFRESHING ROOMS");
        ApplicationFacade.getInst().sendNotification(ChatData.getInstance().getOnlyPublicRoomById(roomId)==null?"myDialogMessagesLoaded":"myRoomMessagesLoaded", roomId, ""+error);
    }

    private static void parseDialogMessage(JSONObject json) {
        long roomId=0;
        int error=0;
        try {
            roomId=json.getLong("roomId");
        } catch (JSONException e) {
            error=1;
            PCAUtils.log("WEBSOCKET", e);
        }
        JSONArray jarr=new JSONArray();
        jarr.put(json);
        // Same append as parseRoomMessage, but the existing list comes from the dialog store and
        // the result is saved with setRoomMsgsById.
        RoomMessage[] messages = ChatData.getInstance().getDialogMsgForDialog((int) roomId);
        PCAUtils.log("WEBSOCKET", "roomId:"+roomId+" messages: "+messages);
        int count;
        if (messages==null) {
            count=1;
        } else {
            count=messages.length+1;
        }
        RoomMessage newMessages[]=new RoomMessage[count];
        if (messages!=null) {
            System.arraycopy(messages, 0, newMessages, 0, count-1);
        }
        newMessages[count-1]=DataParser.getRoomMsgs(jarr)[0];
        PCAUtils.log("WEBSOCKET", "Room messages:"+count);
        ChatData.getInstance().setRoomMsgsById(roomId, newMessages);
        // refresh messages
        PCAUtils.log("WEBSOCKET", "REFRESHING ROOMS");
        ApplicationFacade.getInst().sendNotification(ChatData.getInstance().getOnlyPublicRoomById(roomId)==null?"myDialogMessagesLoaded":"myRoomMessagesLoaded", roomId, ""+error);
    }
}
