/*
 * Binds to a remote speech service and talks to it through Android Messenger messages.
 * bindSpeechService starts the bind. When the service connects, the connection wraps the binder in
 * mService, registers this client's reply Messenger, then calls the listener's onConnected.
 * Command methods send START/STOP/SET_DOMAIN messages through mService, each with replyTo set.
 * IncomingHandler receives TTS_END and CSR_RESULT replies and passes their Bundle data on to the
 * current SpeechListener. Commands depend on mService, which is set only in onServiceConnected, so
 * call them after onConnected fires.
 */
package com.teltario.atc.messenger.speechservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Manage Connections to Speech Service
 */
public class SpeechConnector {
    /**
     * Message codes shared with the service: this class sends REGISTER_CLIENT through SET_DOMAIN
     * (900–905) and handles TTS_END and CSR_RESULT (906–907) as replies.
     */
    public static final int REGISTER_CLIENT = 900;
    public static final int START_TTS = 901;
    public static final int START_CSR = 902;
    public static final int STOP_TTS = 903;
    public static final int STOP_CSR = 904;
    public static final int SET_DOMAIN = 905;
    public static final int TTS_END = 906;
    public static final int CSR_RESULT = 907;

    private Context myContext = null;

    /**
     * A non-null value means a bind was requested and not yet undone; both unbind methods test it
     * before calling unbindService.
     */
    private RemoteServiceConnection conn = null;
    /**
     * Each connector's replies go to the listener set on that connector.
     */
    private SpeechListener mySpeechListener = null;

    public SpeechConnector(Context context) {
        myContext = context;
    }

    class RemoteServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder boundService) {
            // Every later send goes through this Messenger, so commands issued before this line
            // runs have no target.
            mService = new Messenger(boundService);
            // Registering runs before onConnected, so the service already knows the reply
            // Messenger when the listener starts sending commands.
            registerToServer();
            Log.d(this.getClass().getSimpleName(), "onServiceConnected()");
            if (mySpeechListener != null) {
                mySpeechListener.onConnected();
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(this.getClass().getSimpleName(), "onServiceDisconnected");
        }
    }

    /**
     * Sends the reply Messenger in replyTo so the service can address TTS_END and CSR_RESULT back
     * to this connector; a RemoteException is only printed.
     */
    private void registerToServer() {
        Message msg = Message.obtain(null, REGISTER_CLIENT);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private Messenger mService = null;
    /**
     * IncomingHandler uses the no-argument Handler constructor, which binds to the constructing
     * thread's Looper, so build SpeechConnector on a thread that has one, such as the main thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    private void handleTtsEnd(Bundle b) {
        String text = b.getString("text");
        if (mySpeechListener != null) {
            mySpeechListener.onTtsEnd(text);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleCsrResult(Bundle b) {
        Serializable result = b.getSerializable("AsrResultList");
        // A missing key yields null, which fails instanceof, so a reply without a list is dropped
        // and no callback runs.
        if (result instanceof ArrayList<?>){
            // The element type is not checked; an element that is not an AsrResult fails only when
            // the listener reads it.
            ArrayList<AsrResult>  asrResultList = (ArrayList<AsrResult>)result;
            if (mySpeechListener != null) {
                mySpeechListener.onAsrResult(asrResultList);
            }
        }
    }

    class IncomingHandler extends Handler {

        public void handleMessage(Message msg) {

            Log.d(this.getClass().getSimpleName(), "handleMessage():" + msg.what);

            Bundle b = msg.getData();

            switch (msg.what) {

                case TTS_END:
                    handleTtsEnd(b);
                    break;

                case CSR_RESULT:
                    handleCsrResult(b);
                    break;

                // Codes other than the two reply codes fall through to the base Handler.
                default:
                    super.handleMessage(msg);
            }

        }

    }

    /**
     * When nothing is bound this does nothing silently, unlike releaseService, which shows a
     * toast.
     */
    public void unbindSpeechService() {
        if (conn != null) {
            myContext.unbindService(conn);
            conn = null;
        }
    }

    /**
     * A connection made by an earlier call is unbound before the new one replaces conn.
     */
    public void bindSpeechService() {
        Log.d(this.getClass().getSimpleName(), "bindDMService()");
        // Unbinding first keeps the old connection from being left bound once conn is overwritten.
        unbindSpeechService();
        conn = new RemoteServiceConnection();

        Intent i = new Intent();
        // The explicit package and class name select the remote service component.
        i.setClassName("com.teltario.atc.messenger.speechservice", "com.teltario.atc.messenger.speechservice.SpeechRemoteService");

        /* If flags has BIND_AUTO_CREATE set, the service will always be started */
        myContext.bindService(i, conn, Context.BIND_AUTO_CREATE);
    }

    public void releaseService() {
        Log.d(this.getClass().getSimpleName(), "releaseService()");
        if (conn != null) {
            myContext.unbindService(conn);
            conn = null;
        } else {
            Toast.makeText(myContext, "Cannot unbind - service not bound", Toast.LENGTH_SHORT).show();
        }
    }

    public void startCSR() {
        Log.d(this.getClass().getSimpleName(), "startCSR()");
        Message msg = Message.obtain(null, START_CSR);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void startTTS(String text) {
        Log.d(this.getClass().getSimpleName(), "startTTS()");
        Message msg = Message.obtain(null, START_TTS);
        msg.replyTo = mMessenger;
        Bundle b = new Bundle();
        // TTS_END replies are read under the same "text" key and passed to onTtsEnd.
        b.putString("text", text);
        msg.setData(b);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopCSR() {
        Log.d(this.getClass().getSimpleName(), "stopCSR()");
        Message msg = Message.obtain(null, STOP_CSR);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopTTS() {
        Log.d(this.getClass().getSimpleName(), "stopTTS()");
        Message msg = Message.obtain(null, STOP_TTS);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setScenario(String scenarioName) {
        Log.d(this.getClass().getSimpleName(), "setScenario()");
        Message msg = Message.obtain(null, SET_DOMAIN);
        msg.replyTo = mMessenger;
        Bundle b = new Bundle();
        // The scenario name goes out under the "scenarioName" key, with SET_DOMAIN as the message
        // code.
        b.putString("scenarioName", scenarioName);
        msg.setData(b);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off callbacks, since each dispatch checks
     * for null.
     */
    public void setSpeechListener(SpeechListener speechListener) {
        mySpeechListener = speechListener;
    }

    public boolean checkConnected() {
        return true;
    }
}
