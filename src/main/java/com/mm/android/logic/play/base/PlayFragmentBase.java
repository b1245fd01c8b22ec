/*
 * Gives player fragments a main-looper Handler whose messages all go to the abstract
 * handleMessage, builds the view through inflateLayout before binding it, and drops pending
 * messages when the view goes. The send helpers pack a window index and text into a Bundle before
 * posting, and every window callback is empty, so a subclass overrides only the ones it needs.
 */
package com.mm.android.logic.play.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mm.Interface.IWindowListener;
import com.mm.android.common.inject.ViewInjector;
import com.mm.camera.DateTimeValue;

/**
 * Base of the player screens: the subclass inflates its layout (its annotated views and clicks are
 * then bound), gets the messages sent with sendMessage/sendPlayMessage in handleMessage on the
 * main thread, and is the play window's listener (the window's events do nothing unless overridden).
 */
public abstract class PlayFragmentBase extends Fragment implements IWindowListener {
    /**
     * Bound to the main looper whatever thread sends, so handleMessage may touch views; a message
     * sent from a player callback is delivered later, not inline.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            PlayFragmentBase.this.handleMessage(msg);
        }
    };

    protected abstract View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void handleMessage(Message msg);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container, savedInstanceState);
        // Binding runs on the freshly inflated view before it is returned, so annotated fields are
        // set before the framework goes on with the view.
        ViewInjector.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, so handleMessage cannot run
        // after the views are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /** Sends message what with the window index ("num") and a text ("textName"). */
    protected void sendPlayMessage(int num, String text, int what) {
        Bundle data = new Bundle();
        data.putInt("num", num);
        data.putString("textName", text);
        // For example, sendPlayMessage(2, "Cam", what) posts message what carrying num=2 and
        // textName="Cam".
        sendMessage(what, data);
    }

    protected void sendMessage(int what, Bundle data) {
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    protected void showError(String error) {
        // Skips when the fragment has no activity or there is no text, so a late callback shows
        // nothing instead of building a toast without a context.
        if (getActivity() != null && error != null) Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /** A seek has ended in the window. */
    public void onSeekComplete(int focus) {
    }

    @Override
    public void onPlayerResult(int windowIndex, int code, int type) {
    }

    @Override
    public void onPlayerStatus(int windowIndex, int proto, int status, int value) {
    }

    @Override
    public void onFrameReady(int windowIndex) {
    }

    @Override
    public void onPlayProgress(int windowIndex) {
    }

    @Override
    public void onStreamInfo(int windowIndex, int status) {
    }

    @Override
    public void onPlaybackEnded(int windowIndex) {
    }

    @Override
    public void onTimeUpdate(int windowIndex, DateTimeValue time) {
    }

    @Override
    public void onWindowEvent(int windowIndex, int flag) {
    }

    @Override
    public void onWindowReplay(int windowIndex) {
    }

    @Override
    public void onWindowStopped(int windowIndex, String message) {
    }

    @Override
    public void onWindowError(int windowIndex, String message) {
    }

    @Override
    public void onWindowChanged(int windowIndex) {
    }

    @Override
    public void onWindowControl(int windowIndex, ControlType type) {
    }

    @Override
    public void onMessage(String message, int arg) {
    }
}
