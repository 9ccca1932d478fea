/*
 * Opens one TCP connection on a background thread, then reads and logs incoming text lines until
 * told to stop, while other threads write text through the same connection. The constructor starts
 * the connection thread. That thread creates the shared writer used by send() and sets the flag
 * that isconnect() reports and close() clears. The flag is the only signal that stops the thread,
 * and the thread closes the socket itself.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class TcpClient {
    public static final String TAG = "TcpClient";
    private String mTCPHostIP = "192.168.3.105";
    private int    mTCPHostPort = 9010;
    private BufferedWriter mScoketWriter = null;
    private  boolean        mStartRecieveMsg = false;


    /**
     * An empty ip or a port of zero or less keeps the default; a null ip throws from isEmpty().
     * The connection is opened asynchronously, so the object can be used before the link exists.
     */
    public TcpClient(String ip, int port){
        if(!ip.isEmpty())
            mTCPHostIP = ip;
        if( port > 0)
            mTCPHostPort = port;
        initSocket();
    }

    /**
     * No line terminator is added. Until the worker thread has created the writer, or if
     * connecting failed, the value is silently dropped.
     */
    public void send(String value){
        try{
            if(mScoketWriter != null) {
                mScoketWriter.write(value);
                mScoketWriter.flush();
            }
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
    /**
     * Only clears the flag; the worker notices it within about 200 ms and then releases the
     * streams and socket.
     */
    public void close() {mStartRecieveMsg = false;}
    public boolean isconnect(){ return mStartRecieveMsg;}

    private void initSocket(){
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                Log.d(TAG,"socket run connect:" + mTCPHostIP);
                try {
                    Socket mSocket = new Socket();
                    BufferedReader   mReader = null;
                    if (mSocket != null) {
                        try {
                            SocketAddress socketAddress = new InetSocketAddress(mTCPHostIP, mTCPHostPort);
                            // Waits at most 3000 ms; connect failures are only logged here and
                            // execution continues below.
                            mSocket.connect(socketAddress, 3 * 1000);
                        } catch (SocketException e) {
                            Log.d(TAG, "SocketClient IOException :" + e.getMessage());
                        } catch (SocketTimeoutException e) {
                            Log.d(TAG, "SocketClient SocketTimeoutException :" + e.getMessage());
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "SocketClient IllegalArgumentException :" + e.getMessage());
                        }
                    }
                    // On a socket that failed to connect this throws, and the outer catch ends the
                    // thread with the writer still null and the flag false.
                    mReader = new BufferedReader(
                            new InputStreamReader(mSocket.getInputStream(),"utf-8"));
                    mScoketWriter = new BufferedWriter(
                            new OutputStreamWriter(mSocket.getOutputStream(),"utf-8"));
                    Log.d(TAG,"socket run mSocket:" + mSocket);
                    Log.d(TAG,"socket run mReader:" + mReader);
                    Log.d(TAG,"socket run mScoketWriter:" + mScoketWriter);

                    // Poll for incoming lines until close() is called
                    mStartRecieveMsg = true;
                    while(mStartRecieveMsg) {
                        // Checking ready() keeps readLine() from blocking, so the loop can still
                        // see close(); received lines are only logged.
                        if(mReader.ready()) {
                            String msg = mReader.readLine();
                            Log.d(TAG,"socket run recv: "+msg);
                        }
                        Thread.sleep(200);
                    }
                    // Cleanup runs only after close(); an exception inside the loop skips it.
                    mScoketWriter.close();
                    mReader.close();
                    mSocket.close();
                    Log.d(TAG,"destroy socket");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
