/*
 * Sends queued HTTP requests one at a time on a single daemon worker thread and passes each
 * response body to the request's listener. getInstance creates the shared instance on first use
 * and starts its thread. send appends a bundle to a first-in, first-out Vector and wakes the
 * worker through syncObj. The worker loop dequeues a bundle, resolves a relative URL against
 * baseUrl, performs the request in postHttpConnection and calls the listener with the result. The
 * connection and stream fields are shared between the worker and cancel, and onDispose stops the
 * loop and clears the instance, so the next getInstance builds a fresh one.
 */
package com.nortezo.infra.conn;

import com.nortezo.infra.utils.MyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * 큐에 쌓인 요청을 별도 쓰레드에서 웹서버로 보내고 응답을 리스너에 전달한다.
 */
public class HttpDataConnector implements Runnable {
    public static String baseUrl = "";
    private static HttpDataConnector instance;
    /**
     * Connection and streams of the request in progress, kept in fields so cancel can close them
     * from another thread.
     */
    HttpURLConnection ucon = null;
    OutputStream dos = null;
    DataInputStream dis = null;
    InputStream is = null;
    private Thread runner;
    private boolean isRun;
    private boolean requestForClose;
    private Vector<HttpDataBundle> queueMsg = null;
    /**
     * Read buffer; the constructor replaces this 1 KB array with a 10 KB one. The response body is
     * copied through it into baos, which is reset for each request.
     */
    byte[] buffer = new byte[1024];
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    /**
     * Lock and monitor the worker waits on when the queue is empty; send and onDispose notify it.
     */
    Object syncObj;

    /**
     * constructor
     */
    private HttpDataConnector() {
        this.queueMsg = new Vector<HttpDataBundle>();
        this.syncObj = new Object();
        start();
        this.buffer = new byte[1024 * 10];
        this.baos = new ByteArrayOutputStream();
    }

    /**
     * HttpDataConnector 객체를 반환한다.
     */
    public static HttpDataConnector getInstance() {
        // The first call creates the instance and starts its worker thread; later calls return the
        // same object until onDispose clears it.
        if (instance == null) {
            instance = new HttpDataConnector();
        }
        return instance;
    }

    /**
     * 쓰레드를 시작한다.
     */
    private void start() {
        try {
            if (this.runner == null) {
                this.runner = new Thread(this);
                // Daemon, so a worker still waiting doesn't keep the JVM alive.
                this.runner.setDaemon(true);
            }
            this.isRun = true;
            this.runner.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 쓰레드를 종료시킨다.
     */
    public void onDispose() {
        if (this.runner != null) {
            // The flag is set before notifying, so the woken worker sees it and leaves the loop;
            // join then waits until any request in progress and its listener call have finished.
            this.requestForClose = true;
            synchronized (this.syncObj) {
                this.syncObj.notifyAll();
            }
            try {
                this.runner.join();
            } catch (final InterruptedException e) {
            }
        }
        this.runner = null;
        instance = null;
        this.queueMsg = null;
    }

    /**
     * 서버에 요청하고 응답 본문을 읽어 반환한다.
     * 응답 본문이 비어 있으면 null을 반환한다.
     */
    private DataInputStream postHttpConnection(final String url,
                                               final byte[] sendData) throws IOException {
        this.dos = null;
        this.dis = null;
        try {
            final URL myURL = new URL(url);
            this.ucon = (HttpURLConnection) myURL.openConnection();
            // Send data, when given, goes out as the body of a POST.
            if (sendData != null) {
                // Enabling output makes HttpURLConnection send the request as a POST with sendData
                // as the body; without send data it stays a GET.
                this.ucon.setDoOutput(true);
                this.dos = this.ucon.getOutputStream();
                this.dos.write(sendData);
            }
            final int rc = this.ucon.getResponseCode();
            // Any status other than 200 is thrown here but caught by the outer catch, so the
            // caller sees only the generic can't-connect IOException.
            if (rc != HttpURLConnection.HTTP_OK) {
                throw new IOException("  HTTP response code: " + rc + "  " + "from: [" + url + "]");
            }
            this.is = this.ucon.getInputStream();
            this.baos.reset();
            int b = 0;
            // Copies the whole body into baos in chunks of up to buffer.length bytes, so the
            // stream handed back can be read after the connection is closed.
            while ((b = this.is.read(this.buffer)) != -1) {
                this.baos.write(this.buffer, 0, b);
            }
            // An empty body leaves dis null, and the listener receives that null.
            if (this.baos.size() > 0) {
                final ByteArrayInputStream bais = new ByteArrayInputStream(this.baos.toByteArray());
                this.dis = new DataInputStream(bais);
            }
            try {
                this.baos.close();
            } catch (final IOException ex) {
                MyLog.printException(this, ex);
            }
        } catch (final Exception e) {
            MyLog.printException(this, e, "postHttpConnection");
            throw new IOException("  HTTP can't connect [" + url + "]");
        } finally {
            // The returned DataInputStream wraps an in-memory copy, so closing the network stream
            // and disconnecting here doesn't affect it.
            if (this.is != null) {
                this.is.close();
            }
            if (this.dos != null) {
                this.dos.close();
            }
            if (this.ucon != null) {
                this.ucon.disconnect();
            }
        }
        return this.dis;
    }

    /**
     * 전송할 메세지를 큐잉한다.
     */
    public void send(final HttpDataBundle message) {
        if (message != null) {
            // Delivery is first in, first out; the bundle's priority is not consulted. A null
            // message adds nothing but still wakes the worker.
            this.queueMsg.add(message);
        }
        synchronized (this.syncObj) {
            this.syncObj.notifyAll();
        }
    }

    /**
     * 전송할 메세지를 디큐잉 한다.
     */
    public HttpDataBundle dequeue() {
        HttpDataBundle dt = null;
        if (this.queueMsg.size() > 0) {
            dt = this.queueMsg.firstElement();
            this.queueMsg.removeElementAt(0);
        }
        return dt;
    }

    /**
     * @return Returns number of data in the input queue
     */
    public int size() {
        return this.queueMsg.size();
    }

    /**
     * 전송 및 수신하는 모든 요청을 취소한다.
     * 모든 입출력 스트림 또한 닫는다.
     */
    public void cancel() {
        // The close and disconnect run on a new thread, so cancel returns at once; they act on
        // whichever request the worker currently has open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HttpDataConnector.this.dis != null) {
                        HttpDataConnector.this.dis.close();
                    }
                    if (HttpDataConnector.this.dos != null) {
                        HttpDataConnector.this.dos.close();
                    }
                    if (HttpDataConnector.this.ucon != null) {
                        HttpDataConnector.this.ucon.disconnect();
                    }
                    HttpDataConnector.this.dis = null;
                    HttpDataConnector.this.dos = null;
                    HttpDataConnector.this.ucon = null;
                } catch (final IOException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void run() {
        while (this.isRun) {
            final HttpDataBundle msg = dequeue();
            if (msg != null) {
                final IHttpDataListener listener = msg.getListener();
                // A bundle with no listener is dropped without being sent.
                if (listener != null) {
                    String url = msg.getURL();
                    // For example, a relative URL "data/list" is sent to baseUrl followed by
                    // "data/list".
                    if (url.startsWith("http://") == false && url.startsWith("https://") == false) {
                        url = baseUrl.concat(url);
                    }
                    final byte[] sendData = msg.getSendData();
                    DataInputStream dis = null;
                    try {
                        // Stamped just before the request, so a listener can compute elapsed time
                        // from getSendTime.
                        msg.setSendTime(System.currentTimeMillis());
                        dis = postHttpConnection(url, sendData);
                        // The listener runs on the worker thread, so the next queued request waits
                        // until it returns; dis is closed afterwards.
                        listener.httpDataReceiver(dis, msg);
                        if (dis != null) {
                            dis.close();
                        }
                    } catch (final IOException e) {
                        MyLog.printException(this, e, "run() - Problem at post connection");
                    }
                }
            }
            if (this.requestForClose) {
                this.isRun = false;
            } else {
                synchronized (this.syncObj) {
                    try {
                        // With more work queued, the worker pauses 20 ms and loops; otherwise it
                        // waits for a notify. requestForClose is checked again under the lock, so
                        // a close requested after the earlier check doesn't leave the worker
                        // waiting.
                        if (!this.queueMsg.isEmpty()) {
                            Thread.sleep(20);
                        } else if (!this.requestForClose) {
                            this.syncObj.wait();
                        }
                    } catch (final Exception e) {
                    }
                }
            }
        }
    }
}
