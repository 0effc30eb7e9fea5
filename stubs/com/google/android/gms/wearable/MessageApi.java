// Stand-in for Google Play services' MessageApi: a message sent to the peer node reaches, on the
// main thread after the sender's code has run, the listeners added through other connected
// clients of this process and the app's WearableListenerService. A client's listeners are
// dropped once it disconnects.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MessageApi {
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private static final Map<MessageListener, GoogleApiClient> listeners = new LinkedHashMap<>();

    MessageApi() {
    }

    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        synchronized (listeners) {
            listeners.put(listener, client);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /**
     * Unlike Play services, which carries a message to another device, this stub delivers it only
     * inside this process. It accepts the one peer's id. Any other id answers at once with status
     * 4000 and delivers nothing.
     */
    public PendingResult<SendMessageResult> sendMessage(final GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!NodeApi.PEER.getId().equals(nodeId)) {
            return new PendingResult<>(new SendMessageResult(new Status(TARGET_NODE_NOT_CONNECTED)));
        }
        final MessageEvent event = new MessageEvent(path, data);
        final Context context = client.getContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : receivers(client)) {
                    listener.onMessageReceived(event);
                }
                WearableListenerService.deliver(context, event);
            }
        });
        return new PendingResult<>(new SendMessageResult(Status.RESULT_SUCCESS));
    }

    private static ArrayList<MessageListener> receivers(GoogleApiClient sender) {
        ArrayList<MessageListener> receivers = new ArrayList<>();
        synchronized (listeners) {
            Iterator<Map.Entry<MessageListener, GoogleApiClient>> it = listeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<MessageListener, GoogleApiClient> entry = it.next();
                // A disconnected client's listeners are found and dropped only here, the next time
                // any message is sent, and not when the client disconnects.
                if (!entry.getValue().isConnected()) {
                    it.remove();
                } else if (entry.getValue() != sender) {
                    receivers.add(entry.getKey());
                }
            }
        }
        return receivers;
    }
}
