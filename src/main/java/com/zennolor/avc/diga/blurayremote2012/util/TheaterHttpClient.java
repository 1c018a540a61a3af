/*
 * Sends one HTTP/1.1 request over a plain socket. send() writes the request line, the caller's
 * headers, a blank line and an optional body. When a reply is requested, it reads lines until the
 * server closes the connection, splitting header lines from body lines at the first empty line.
 * The body lines stay in a field that getResponse returns. Flags record which of the writer,
 * reader and socket are open so that finally closes only those.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

public class TheaterHttpClient {

    // 受信内容(ヘッダはなし)
    private ArrayList<String> mResponse = null;

    // 受信ヘッダ
    private ArrayList<String> mResponseHeader = null;

    public TheaterHttpClient(){
        //変数の初期化
        mResponse = null;
        mResponseHeader = null;
    }

    /**
     * Holds the body lines from the latest send that read a reply. It is null before any such
     * send, and a send without a reply leaves the earlier list in place.
     */
    public ArrayList<String> getResponse(){
        return mResponse;
    }

    /*
    methodがnullの場合はGETが適用されます
    headersはストリング配列 要素はこの形式"header:content"
    response指定時に受信内容を保持する
    timeoutミリ秒のタイムアウト

    復帰値: 成功 0
            -1 URLがnull
            -2 ホスト名が不正
            -100 通信エラー
     */
    public int send(URL uri, String method, ArrayList<String> headers, String receivedData, Boolean response, int timeout)
    {
        // This stays 0 unless the catch sets -100; the -1 and -2 results return directly.
        int retFinal = 0;

        if(uri == null)
        {
            return -1;
        }

        String host = null;
        int port = 0;
        String requestPath = null;

        // ソケットを開始しているかのフラグ
        boolean socketOpenFlag = false;
        Socket socket = null;

        // Writerを動作させているかのフラグ
        boolean writerWorkingFlag = false;
        BufferedWriter bw = null;

        // Readerを動作させているかのフラグ
        boolean readerWorkingFlag = false;
        BufferedReader br = null;

        try {
            ////////////////////////////////////////////////////////////////////////
            // ソケットの設定(接続)
            ////////////////////////////////////////////////////////////////////////
            // URLの分解
            host = uri.getHost();
            // getPort gives -1 for a URL without an explicit port, which the check below turns
            // into 80.
            port = uri.getPort();
            // getPath does not include the query string, so only the path goes into the request
            // line, with "/" used when the path is empty.
            requestPath = uri.getPath();

            if(host == null || host.length() == 0)
            {
                return -2;
            }

            if(method == null)
            {
                method = "GET";
            }

            if(port < 0)
            {
                port = 80;
            }

            if(requestPath == null || requestPath.length() == 0)
            {
                requestPath = "/";
            }

            // ソケット生成
            socket = new Socket();

            // ソケットを開いたフラグをTrueに(接続失敗時もクローズする)
            socketOpenFlag = true;

            // 接続
            InetSocketAddress address = new InetSocketAddress(host, port);
            // A timeout of 0 makes both the connect and the later reads wait without limit.
            socket.connect(address, timeout);
            // A reply that stalls for longer than timeout ends the read with -100.
            socket.setSoTimeout(timeout);

            ////////////////////////////////////////////////////////////////////////
            // 要求の発行
            ////////////////////////////////////////////////////////////////////////
            // アウトストリームの取得
            bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

            // Writerを動作させているかのフラグをTrueに
            writerWorkingFlag = true;

            // メソッドの書き込み
            bw.write(String.format("%s %s HTTP/1.1\r\n", method, requestPath));

            // ヘッダの書き込み
            for(int count = 0; headers != null && headers.size() > count; count++)
            {
                // Each entry is written as is, and no Host, Content-Length or other header is
                // added here, so the caller's list is the whole header block.
                bw.write(String.format("%s\r\n", headers.get(count)));
            }

            // 改行
            bw.write("\r\n");

            if(receivedData != null)
            {
                bw.write(receivedData);
            }

            // フラッシュ
            bw.flush();

            ////////////////////////////////////////////////////////////////////////
            // 返信確認
            ////////////////////////////////////////////////////////////////////////

            // レスポンス
            if(response)
            {
                // インストリームの取得
                br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                // Readerを動作させているかのフラグをTrueに
                readerWorkingFlag = true;

                // New lists are made only when a reply is requested, so data from an earlier call
                // is replaced only then.
                mResponse = new ArrayList<String>();
                mResponseHeader = new ArrayList<String>();
                String resStr = null;

                // The reader is checked for data every 100 ms until the timeout; for example, a
                // timeout of 3000 gives about 30 checks before "Reader time out" is thrown.
                long start = System.currentTimeMillis();
                // 受信可能になるかタイムアウトするまで待つ
                while(br.ready() == false && (System.currentTimeMillis() - start) < timeout)
                {
                    Thread.sleep(100);
                }

                if(br.ready() == false) {
                    throw new Exception("Reader time out");
                }

                Boolean readHeader = true;

                // readLine returns null only when the server closes the connection, so a server
                // that keeps the connection open makes this wait until the socket timeout, which
                // ends in -100.
                while((resStr = br.readLine()) != null){
                    // Only the first empty line switches to the body; later empty lines are kept
                    // in mResponse as empty strings.
                    if(readHeader && resStr.length() == 0) {
                        readHeader = false;
                    }else if(readHeader) {
                        mResponseHeader.add(resStr);
                    } else if (!readHeader){
                        mResponse.add(resStr);
                    }
                }

                br.close();
                // Clearing each flag after a normal close keeps finally from closing the same
                // object again.
                readerWorkingFlag = false;
                br = null;
            }

            ////////////////////////////////////////////////////////////////////////
            // 切断
            ////////////////////////////////////////////////////////////////////////
            bw.close();
            writerWorkingFlag = false;
            bw = null;

            // クローズ
            socket.close();
            socketOpenFlag = false;
            socket = null;

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure after the URL checks, including connect errors and timeouts, maps to
            // -100. The response fields may then hold partial data.
            retFinal = -100;
        } finally {
            // *** 例外処理時 ***
            // 1:Writerのクローズ
            // 2:Readerのクローズ
            // 3:ソケットのクローズ

            // Writerのクローズ
            if(writerWorkingFlag){
                // The close order in finally is writer, reader, socket, and each close failure is
                // only printed so the remaining closes still run.
                try {
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                writerWorkingFlag = false;
            }

            // Readerのクローズ
            if(readerWorkingFlag){
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                readerWorkingFlag = false;
            }

            // Socketのクローズ
            if(socketOpenFlag){
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                socketOpenFlag = false;
            }
        }

        return retFinal;
    }
}
