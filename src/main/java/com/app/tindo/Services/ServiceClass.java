/*
 * Keeps one socket.io connection for the whole process in a static field, which the service and
 * every Emitters instance share. onCreate opens it. connect either returns the existing socket or
 * builds a new one, wiring the connect and "message" listeners before it connects. Emitters goes
 * through connect before each emit, so a send also reopens the connection after onDestroy has
 * cleared it. onDestroy disconnects the socket, drops its listeners and nulls the field, so the
 * next connect builds a fresh socket.
 */
package com.app.tindo.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.UrlHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Holds the chat connection to the server. It tells the server the user is online when it
 * connects, and posts every incoming "message" (a JSONObject) on EventBus.
 */
public class ServiceClass extends Service {
    private static final String TAG = "ServiceClass";
    /**
     * Static, so a socket built by the service stays in use by Emitters until onDestroy clears it.
     */
    private static Socket socket;

    @Override
    public void onCreate() {
        super.onCreate();
        connect(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then connects again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (socket != null) {
            socket.disconnect();
            // off() removes every listener; without it, the old listeners would stay on the
            // discarded socket object.
            socket.off();
            socket = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * synchronized so two threads can't each build a socket. On a failure it returns null, and the
     * NullPointerException that follows in an Emitters call is caught and logged there.
     */
    private static synchronized Socket connect(final Context context) {
        if (socket != null) {
            return socket;
        }
        try {
            IO.Options options = new IO.Options();
            // The token goes into the handshake query once, when the socket is built; a token
            // stored later reaches the server only after the socket is rebuilt.
            options.query = "accessToken=" + new AppSettings(context).getAccessToken();
            socket = IO.socket(UrlHelper.BASE, options);
        } catch (Exception e) {
            Log.e(TAG, "connect: " + e);
            return null;
        }
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Runs on every connect, reconnects included, so the server hears "online" again
                // after each reconnection.
                new Emitters(context).emitonline();
            }
        });
        socket.on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Only a JSONObject first argument is posted, so subscribers must listen for
                // JSONObject events; other payloads are dropped silently.
                if (args.length > 0 && args[0] instanceof JSONObject) {
                    EventBus.getDefault().post(args[0]);
                }
            }
        });
        socket.connect();
        return socket;
    }

    /**
     * What the screens send over the connection; each answer comes back through its Ack on the
     * connection's own thread.
     */
    public static class Emitters {
        private final Context context;
        private final AppSettings appSettings;

        public Emitters(Context context) {
            // The application context is kept, so an Emitters created by an activity doesn't hold
            // on to that activity.
            this.context = context.getApplicationContext();
            this.appSettings = new AppSettings(this.context);
        }

        /**
         * Every payload starts with accessToken; the other fields are put on top of this object.
         */
        private JSONObject withToken() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("accessToken", appSettings.getAccessToken());
            return object;
        }

        public void emitonline() {
            try {
                connect(context).emit("online", withToken());
            } catch (Exception e) {
                Log.e(TAG, "emitonline: " + e);
            }
        }

        public void getMessages(String receiverId, Ack ack) {
            try {
                // JSONObject.put returns the same object, so the receiver id is added to the token
                // object in a single expression.
                connect(context).emit("getMessages", withToken().put("receiverID", receiverId), ack);
            } catch (Exception e) {
                Log.e(TAG, "getMessages: " + e);
            }
        }

        public void sendMessage(String receiverId, String content, String contentType, Ack ack) {
            try {
                JSONObject object = withToken();
                object.put("receiverID", receiverId);
                object.put("content", content);
                object.put("content_type", contentType);
                connect(context).emit("sendMessage", object, ack);
            } catch (Exception e) {
                Log.e(TAG, "sendMessage: " + e);
            }
        }
    }
}
