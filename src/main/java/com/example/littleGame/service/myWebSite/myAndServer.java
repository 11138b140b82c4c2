/*
 * Runs a NanoHTTPD server on the loopback address that answers every request with a file from the
 * game's folder. setContext sets the folder as the parent of the game entry path, and setListerner
 * sets the listener. Both should come before the server starts. initServer finds a free port and
 * builds the server with it; StartServer starts it, building a fresh instance if the old one was
 * ever started. Requests go through serveFile, and results reach the listener.
 */
package com.example.littleGame.service.myWebSite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.littleGame.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import fi.iki.elonen.NanoHTTPD;

/**
 * Local web server for H5 games: serves the game folder on 127.0.0.1.
 */
public class myAndServer {
    private static final String TAG = "myAndServer";
    private static final String HOST = "127.0.0.1";

    public interface myAndServerListerner {
        void onStarted();

        void onStopped();

        void onException(Exception e);
    }

    private myAndServerListerner mListerner;
    private File mRoot;
    private int mPort = 0;
    private NanoHTTPD mServer;

    public void setContext(Context ctx) {
        if (ctx instanceof BaseActivity) {
            String entryPath = ((BaseActivity) ctx).getGameUtil().getGameEntryPath();
            // Example: an entry path ending in game/index.html makes game the served root. A
            // context that is not a BaseActivity leaves mRoot unchanged.
            mRoot = new File(entryPath).getParentFile();
        }
    }

    public void setListerner(myAndServerListerner listerner) {
        mListerner = listerner;
    }

    // 选一个空闲端口
    public void initServer() {
        try {
            // Port 0 lets the system pick a free port, and backlog 1 is enough for this probe. The
            // socket is closed at once so NanoHTTPD can bind the same port.
            ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST));
            mPort = socket.getLocalPort();
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "initServer", e);
            if (mListerner != null)
                mListerner.onException(e);
        }
        // Runs even when the probe failed, so the server is then built with the previous mPort,
        // which starts as 0.
        mServer = createServer();
    }

    private NanoHTTPD createServer() {
        // The port is read here, at construction, so every instance built later by StartServer
        // reuses the port found by initServer.
        return new NanoHTTPD(HOST, mPort) {
            @Override
            public Response serve(IHTTPSession session) {
                return serveFile(session.getUri());
            }
        };
    }

    public void StartServer() {
        // 停止后的实例不再复用，每次启动新建一个
        if (mServer == null || mServer.wasStarted())
            mServer = createServer();
        try {
            // The second argument starts the server on a daemon thread, so it does not keep the
            // process alive. Errors reach onException on the calling thread.
            mServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            Log.e(TAG, "StartServer", e);
            if (mListerner != null)
                mListerner.onException(e);
            return;
        }
        Log.d(TAG, "started on port " + mPort + ", root " + mRoot);
        // onStarted is posted to the main looper, while onStopped runs directly on whichever
        // thread calls StopServer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListerner != null)
                    mListerner.onStarted();
            }
        });
    }

    public void StopServer() {
        if (mServer != null)
            mServer.stop();
        if (mListerner != null)
            mListerner.onStopped();
    }

    public Integer GetCurPort() {
        return mPort;
    }

    private NanoHTTPD.Response serveFile(String uri) {
        if (uri == null || uri.isEmpty() || "/".equals(uri))
            uri = "/index.html";
        File file = mRoot == null ? null : new File(mRoot, uri);
        if (file == null || !file.isFile()) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found: " + uri);
        }
        try {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                    NanoHTTPD.getMimeTypeForFile(uri), new FileInputStream(file), file.length());
        } catch (IOException e) {
            Log.e(TAG, "serve " + uri, e);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
        }
    }
}
