/*
 * Static helpers for the chat program. They load and save the key=value settings file to and from
 * ConstGau's static fields, keep the recent-host list and the user address list, and send UDP
 * messages masked with a stream derived from passKey. They also turn message text into HTML, write
 * timestamped log lines, and copy or shrink images into ConstGau.saveimg. Sending runs through
 * sendMsg or sendMsgAll into sendMsgCom, which calls pickupHost and cryptByte; each target's
 * result is reported through PacketGau.msgTxt, and adr_check decides whether a notice is shown.
 * The send and format helpers read port_no, enSet, passKey and tag_flg, which setFileRead fills
 * in.
 */
package ralmedor;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/**
 * GAU、DirGAUで使用している関数です。
 *
 */
public class UtilGau {

    /**
     * A relative path, so setFileRead and fileWrite both use the file in the process's working
     * directory.
     */
    private static final String setfilenm = "GAU.gau"; //設定ファイル名
    /**
     * Width limit in pixels for imgSave: wider images are scaled down to this width and re-encoded
     * as JPEG.
     */
    private static final int imgsize = 300; //受信最大画像サイズ

    /***
     * 設定ファイル読み込み
     * @return ファイル読み込み正常 true
     */
    public static boolean setFileRead() {

        // Each line is matched by its key prefix and stored in a ConstGau field. rr stays true
        // unless opening or reading throws, so a missing file returns false and leaves every field
        // as it was. Non-empty lines that match no key are taken as host entries; this is how the
        // bare host lines that fileWrite puts after the keys come back in.
        boolean rr = true;
        BufferedReader bufrd = null;

        try {
            bufrd = new BufferedReader(
                    new InputStreamReader(new FileInputStream(setfilenm)));

            String bufstr = null;

            // Keys are tested with indexOf(...) == 0, which is a prefix match. No key here is a
            // prefix of another up to its '=': for example 'startSound=' does not match 'start='
            // because its sixth character is 'S', and 'userColor=' does not match 'color='.
            while ((bufstr = bufrd.readLine()) != null) {
                if (bufstr.indexOf("port=") == 0) {
                    //受信ポート番号
                    ConstGau.port_no = Integer.parseInt(bufstr.substring(5, bufstr
                            .length()));
                } else if (bufstr.indexOf("pass=") == 0) {
                    //交信パスワード
                    ConstGau.passKey = bufstr.substring(5, bufstr.length());

                } else if (bufstr.indexOf("host=") == 0) {
                    //Hostアドレス
                    ConstGau.host_nm = bufstr.substring(5, bufstr.length());
                } else if (bufstr.indexOf("enSet=") == 0) {
                    //エンコード設定
                    ConstGau.enSet = bufstr.substring(6, bufstr.length());
                } else if (bufstr.indexOf("skin=") == 0) {
                    //背景画像名
                    ConstGau.skin_nm = bufstr.substring(5, bufstr.length());
                } else if (bufstr.indexOf("userColor=") == 0) {
                    //発言者表示色
                    ConstGau.usr_color = bufstr.charAt(10);
                } else if (bufstr.indexOf("log=") == 0) {
                    // On/off keys become true only for the exact text 'on'. Any other value,
                    // including 'On' or 'on' with a trailing space, sets false.
                    if (bufstr.equals("log=on")) {
                        ConstGau.log_flg = true;
                    } else {
                        ConstGau.log_flg = false;
                    }
                } else if (bufstr.indexOf("pop=") == 0) {
                    //送信時POPUPフラグ
                    if (bufstr.equals("pop=on")) {
                        //自動
                        ConstGau.pop_flg = 1;
                    } else if (bufstr.equals("pop=po")) {
                        //POPのみ
                        ConstGau.pop_flg = 2;
                    } else {
                        //無効
                        ConstGau.pop_flg = 0;
                    }
                } else if (bufstr.indexOf("image=") == 0) {
                    if (bufstr.equals("image=on")) {
                        ConstGau.imgView = true;
                    } else {
                        ConstGau.imgView = false;
                    }
                } else if (bufstr.indexOf("file=") == 0) {
                    if (bufstr.equals("file=on")) {
                        ConstGau.file_recv = true;
                    } else {
                        ConstGau.file_recv = false;
                    }
                } else if (bufstr.indexOf("time=") == 0) {
                    if (bufstr.equals("time=on")) {
                        ConstGau.time_flg = true;
                    } else {
                        ConstGau.time_flg = false;
                    }
                } else if (bufstr.indexOf("sendView=") == 0) {
                    if (bufstr.equals("sendView=on")) {
                        ConstGau.sendnm_flg = true;
                    } else {
                        ConstGau.sendnm_flg = false;
                    }
                } else if (bufstr.indexOf("gauFlg=") == 0) {
                    if (bufstr.equals("gauFlg=on")) {
                        ConstGau.gau_flg = true;
                    } else {
                        ConstGau.gau_flg = false;
                    }
                } else if (bufstr.indexOf("color=") == 0) {
                    // 発言者表示色
                    ConstGau.co = bufstr.substring(6, bufstr.length());
                } else if (bufstr.indexOf("browser=") == 0) {
                    // ブラウザ
                    ConstGau.browser = bufstr.substring(8, bufstr.length());
                } else if (bufstr.indexOf("sendDir=") == 0) {
                    // 送信ファイルのフォルダ
                    ConstGau.sendDir = bufstr.substring(8, bufstr.length());
                } else if (bufstr.indexOf("recvDir=") == 0) {
                    // 受信ファイルのフォルダ
                    ConstGau.recvDir = bufstr.substring(8, bufstr.length());
                } else if (bufstr.indexOf("fontSize=") == 0) {
                    // fontSize is parsed as a byte, so a non-number or a value outside -128..127
                    // falls back to 13.
                    try {
                        ConstGau.fontsize = Byte.parseByte(bufstr.substring(9,bufstr.length()));
                    } catch (NumberFormatException e) {
                        ConstGau.fontsize=13;
                    }
                } else if (bufstr.indexOf("fontFamily=") == 0) {
                    ConstGau.fonttype = bufstr.substring(11, bufstr.length());
                } else if (bufstr.indexOf("nickname=") == 0) {
                    ConstGau.name = bufstr.substring(9, bufstr.length());
                } else if (bufstr.indexOf("group=") == 0) {
                    ConstGau.group = bufstr.substring(6, bufstr.length());
                } else if (bufstr.indexOf("sound=") == 0) {
                    ConstGau.recvSound = bufstr.substring(6, bufstr.length());
                } else if (bufstr.indexOf("startSound=") == 0) {
                    ConstGau.startSound = bufstr.substring(11, bufstr.length());
                } else if (bufstr.indexOf("endSound=") == 0) {
                    ConstGau.endSound = bufstr.substring(9, bufstr.length());
                } else if (bufstr.indexOf("gauLocale=") == 0) {
                    ConstGau.gauLocale = bufstr.substring(10, bufstr.length());
                } else if (bufstr.indexOf("start=") == 0) {
                    if (bufstr.equals("start=on")) {
                        ConstGau.start_flg = true;
                    } else {
                        ConstGau.start_flg = false;
                    }
                } else if (bufstr.indexOf("reply=") == 0) {
                    if (bufstr.equals("reply=on")) {
                        ConstGau.reply_flg = true;
                    } else {
                        ConstGau.reply_flg = false;
                    }
                } else if (bufstr.indexOf("html=") == 0) {
                    if (bufstr.equals("html=on")) {
                        ConstGau.tag_flg = true;
                    } else {
                        ConstGau.tag_flg = false;
                    }
                } else if (bufstr.indexOf("broadcast=") == 0) {
                    //通知の送り先
                    ConstGau.broadcast = bufstr.substring(10, bufstr.length());
                } else if (bufstr.equals("")) {
                } else {
                    // Any other non-empty line is a host entry. add_host_list removes duplicates
                    // and keeps at most ten entries.
                    add_host_list(bufstr);
                }
            }
            // Closing and then nulling here stops the finally block from closing the reader a
            // second time on the normal path.
            bufrd.close();
            bufrd = null;
        } catch (FileNotFoundException e) {
            // A missing file is reported only through the false return value; ConstGau keeps the
            // values it already held.
            rr = false;
        } catch (IOException e) {
            rr = false;
        } finally {
            // closes the file when a read failed
            try {
                if (bufrd != null) {
                    bufrd.close();
                }
            } catch (IOException e) {
            }
        }
        return rr;
    }

    /***
     * 設定ファイル書き込み
     *
     */
    public static void fileWrite() {

        // Rewrites the whole settings file from the current ConstGau values, one key=value per
        // line in the form setFileRead parses. Every key setFileRead recognises is written, and
        // host_list entries follow as bare lines. FileOutputStream without the append flag
        // truncates the old content before writing.
        BufferedWriter bfwrt = null;
        try {
            bfwrt = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(
                                    setfilenm)));
            bfwrt.write("port=" + ConstGau.port_no);
            bfwrt.newLine();
            bfwrt.write("broadcast=" + ConstGau.broadcast);
            bfwrt.newLine();
            bfwrt.write("pass=" + ConstGau.passKey);
            bfwrt.newLine();
            bfwrt.write("host=" + ConstGau.host_nm);
            bfwrt.newLine();
            bfwrt.write("enSet=" + ConstGau.enSet);
            bfwrt.newLine();
            bfwrt.write("skin=" + ConstGau.skin_nm);
            bfwrt.newLine();
            if (ConstGau.log_flg) {
                bfwrt.write("log=on");
            } else {
                bfwrt.write("log=off");
            }
            bfwrt.newLine();
            // pop_flg values 1 and 2 are written as 'on' and 'po'. Any other value is written as
            // 'off', which setFileRead reads back as 0.
            if (ConstGau.pop_flg == 1) {
                bfwrt.write("pop=on");
            } else if (ConstGau.pop_flg == 2) {
                bfwrt.write("pop=po");
            } else {
                bfwrt.write("pop=off");
            }
            bfwrt.newLine();
            if (ConstGau.imgView) {
                bfwrt.write("image=on");
            } else {
                bfwrt.write("image=off");
            }
            bfwrt.newLine();
            if (ConstGau.file_recv) {
                bfwrt.write("file=on");
            } else {
                bfwrt.write("file=off");
            }
            bfwrt.newLine();

            if (ConstGau.time_flg) {
                bfwrt.write("time=on");
            } else {
                bfwrt.write("time=off");
            }
            bfwrt.newLine();
            if (ConstGau.sendnm_flg) {
                bfwrt.write("sendView=on");
            } else {
                bfwrt.write("sendView=off");
            }
            bfwrt.newLine();
            if (ConstGau.gau_flg) {
                bfwrt.write("gauFlg=on");
            } else {
                bfwrt.write("gauFlg=off");
            }
            bfwrt.newLine();
            // usr_color is a single char, so exactly one character follows the '=', and
            // setFileRead reads it back with charAt(10).
            bfwrt.write("userColor=" + ConstGau.usr_color);
            bfwrt.newLine();
            bfwrt.write("color=" + ConstGau.co);
            bfwrt.newLine();
            bfwrt.write("browser=" + ConstGau.browser);
            bfwrt.newLine();
            bfwrt.write("sendDir=" + ConstGau.sendDir);
            bfwrt.newLine();
            bfwrt.write("recvDir=" + ConstGau.recvDir);
            bfwrt.newLine();
            bfwrt.write("fontSize="+ConstGau.fontsize);
            bfwrt.newLine();
            bfwrt.write("fontFamily="+ConstGau.fonttype);
            bfwrt.newLine();
            bfwrt.write("nickname=" + ConstGau.name);
            bfwrt.newLine();
            bfwrt.write("group=" + ConstGau.group);
            bfwrt.newLine();
            bfwrt.write("sound=" + ConstGau.recvSound);
            bfwrt.newLine();
            bfwrt.write("startSound=" + ConstGau.startSound);
            bfwrt.newLine();
            bfwrt.write("endSound=" + ConstGau.endSound);
            bfwrt.newLine();
            bfwrt.write("gauLocale=" + ConstGau.gauLocale);
            bfwrt.newLine();
            if (ConstGau.start_flg) {
                bfwrt.write("start=on");
            } else {
                bfwrt.write("start=off");
            }
            bfwrt.newLine();
            if (ConstGau.reply_flg) {
                bfwrt.write("reply=on");
            } else {
                bfwrt.write("reply=off");
            }
            bfwrt.newLine();
            if (ConstGau.tag_flg) {
                bfwrt.write("html=on");
            } else {
                bfwrt.write("html=off");
            }
            bfwrt.newLine();

            // Host entries go last and carry no key, so on the next read they fall through to
            // add_host_list. Writing them in list order keeps the oldest first, and that is the
            // one add_host_list evicts first.
            if (ConstGau.host_list.size() > 0) {
                for (int cnt = 0; cnt < ConstGau.host_list.size(); cnt++) {
                    bfwrt.write((String) ConstGau.host_list.get(cnt));
                    bfwrt.newLine();
                }
            }

            bfwrt.close();
            bfwrt = null;
        } catch (IOException e) {
            // A write failure is logged to ConstGau.logfilenm rather than thrown, so callers get
            // no signal that it happened.
            logWrite(ConstGau.logfilenm, ConstGau.rbd.getString("msg.setwerr") + e);
        } finally {
            // closes the file when a write failed
            try {
                if (bfwrt != null) {
                    bfwrt.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /***
     * ログファイル書き込み
     * @param f_nm ファイル名
     * @param st 出力文字列
     */
    public static void logWrite(String f_nm, String st) {
        // Strips markup, decodes &lt; and &gt;, adds a yyyy/MM/dd HH:mm:ss timestamp and appends
        // one line to f_nm. Every exception, including one from a null st or an unwritable file,
        // is caught and printed to standard output with the msg.logwerr resource text.
        try {
            int cnt = 0;
            int fl = 0;
            StringBuffer sb = new StringBuffer();

            //HTMLタグ除去
            while (cnt < st.length()) {
                // fl is 1 from a '<' up to the next '>'. Characters in that span, and every '>',
                // are dropped. Example: '<b>hi&lt;3</b>' becomes 'hi&lt;3' here and 'hi<3' after
                // the replace below. A '<' with no closing '>' drops the rest of the text.
                if (st.charAt(cnt) == '<') {
                    fl = 1;
                }
                if (st.charAt(cnt) == '>') {
                    fl = 0;
                }
                if (fl == 0 && st.charAt(cnt) != '>') {
                    sb.append(st.charAt(cnt));
                }
                cnt++;
            }
            // Entities are decoded only after the tags are stripped, so an escaped '&lt;b&gt;'
            // ends up in the log as the literal text '<b>'.
            String str = sb.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">");

            Date d = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            StringBuffer sb2 = new StringBuffer();
            sb2.append(df.format(d));
            sb2.append(" ");
            sb2.append(str);

            // The empty check uses the stripped text, so a message made only of tags writes
            // nothing. The file is opened in append mode.
            if (!str.equals("")) {
                PrintStream psout = new PrintStream(new FileOutputStream(
                        f_nm, true));
                psout.println(sb2.toString());
                psout.close();
            }
        } catch (Exception e) {
            System.out.println(ConstGau.rbd.getString("msg.logwerr") + e);
        }
    }

    /***
     * テキストファイル読み込み
     * @param f_nm 読取ファイル名
     * @return 読取文字列
     */
    public static String fileRead(String f_nm) {

        // Returns the file's lines, each followed by a line feed, so CR LF line ends become LF and
        // the result always ends in a line feed unless the file is empty. Returns an empty string
        // if opening or reading fails in any way.
        BufferedReader bufrd = null;
        String bufstr = null;
        String str = "";
        StringBuffer sb = new StringBuffer();

        try {

            // Converting a resource string with JISAutoDetect only serves as a probe: it throws
            // UnsupportedEncodingException when that charset is not available, which moves control
            // to the fallback below. A FileNotFoundException from the open that follows lands in
            // the same catch.
            try {
                // JISAutoDetectが使えない環境では例外となり、設定のエンコードで読む
                String ss = new String(ConstGau.rbd
                        .getString("const.sostart").getBytes(), "JISAutoDetect");
                bufrd = new BufferedReader(
                        new InputStreamReader(new FileInputStream(f_nm),"JISAutoDetect"));
            } catch (Exception e) {

                // The fallback order is the configured enSet, then the platform default when enSet
                // is not a supported charset name. A missing file thrown here is not caught by the
                // inner catch, so it reaches the outer catch and the result is ''.
                try {
                    bufrd = new BufferedReader(
                            new InputStreamReader(new FileInputStream(f_nm), ConstGau.enSet));
                } catch (UnsupportedEncodingException e2) {
                    bufrd = new BufferedReader(
                            new InputStreamReader(new FileInputStream(f_nm)));
                }
            }
            while ((bufstr = bufrd.readLine()) != null) {
                sb.append(bufstr + "\n");
            }

            bufrd.close();
            str = sb.toString();
        } catch (Exception r) {
        }
        return str;
    }

    /***
     * 接続先リストに追加する関数です
     * @param hst
     */
    public static void add_host_list(String hst) {

        if (!hst.equals("")) {
            int search = -1;
            for (int ii = 0; ii < ConstGau.host_list.size(); ii++) {
                if (UtilGau.pickupHost((String) ConstGau.host_list.get(ii))
                        .compareToIgnoreCase(UtilGau.pickupHost(hst)) == 0) {
                    search = ii;
                    break;
                }
            }
            // 既にリストにあった場合はリスト重複を回避
            if (search == -1) {
                // Only a new host makes the list grow, so index 0 is evicted only when no match
                // was found. With ten entries, adding an eleventh distinct host drops the oldest
                // one.
                if (ConstGau.host_list.size() >= 10) {
                    // 10以上の登録は先頭のものを消去
                    ConstGau.host_list.remove(0);
                }
            } else {
                ConstGau.host_list.remove(search);
            }
            // リストに追加
            ConstGau.host_list.add(hst);
        }
    }

    /***
     * GAUに助けを送り対象ユーザリストに追加します
     * @param hst
     */
    public static void add_adr_list(String nm, String hst, String dk) {

        // Entries are stored as 'name:host:display'. An existing entry is replaced when its name
        // equals nm ignoring case, or its host equals hst exactly; the new entry then goes to the
        // end. Nothing is added only when nm and hst are both empty.
        if (!nm.equals("") || !hst.equals("")) {
            int search = -1;
            for (int ii = 0; ii < ConstGau.adr_list.size(); ii++) {
                String str = (String) ConstGau.adr_list.get(ii);
                if (str.length() > 3) {
                    String dname = str.substring(0, str.indexOf(':'));
                    String ip = str.substring(str.indexOf(':') + 1, str
                            .lastIndexOf(':'));
                    if ((dname.compareToIgnoreCase(nm) == 0) || (ip.equals(hst))) {
                        search = ii;
                        break;
                    }
                }
            }
            // リスト既存の場合はリスト更新
            if (search != -1) {
                ConstGau.adr_list.remove(search);
            }
            // リストに追加
            ConstGau.adr_list.add(nm + ":" + hst + ":" + dk);
        }
    }

    /**
     * 対象ユーザリストより削除します
     * @param nm 消去名称
     * @param hst ホスト又はIPアドレス
     */
    public static void del_adr_list(String nm, String hst) {
        // Removes only the first entry whose name equals nm ignoring case or whose host equals
        // hst. search stays -1 when nothing matches, and then the list is left alone.
        int search = -1;
        for (int ii = 0; ii < ConstGau.adr_list.size(); ii++) {
            String str = (String) ConstGau.adr_list.get(ii);

            if (str.length() > 3) {
                String dname = str.substring(0, str.indexOf(':'));
                String ip = str.substring(str.indexOf(':') + 1, str
                        .lastIndexOf(':'));
                if ((dname.compareToIgnoreCase(nm) == 0) || (ip.equals(hst))) {
                    search = ii;
                    break;
                }
            }
        }
        if (search > -1) {
            ConstGau.adr_list.remove(search);
        }
    }

    /***
     * GAUユーザリストに存在するか確認します
     * @param hst ホスト又はIPアドレス
     * @return GAUユーザリストに存在 true
     */
    public static boolean adr_check(String hst) {
        boolean flg = false;
        for (int ii = 0; ii < ConstGau.adr_list.size(); ii++) {
            String str = (String) ConstGau.adr_list.get(ii);
            if (str.length() > 3) {
                String dname = str.substring(0, str.indexOf(':'));
                String ip = str.substring(str.indexOf(':') + 1, str
                        .lastIndexOf(':'));
                if ((dname.compareToIgnoreCase(pickupHost(hst)) == 0)
                        || (ip.equals(pickupHost(hst)))) {
                    flg = true;
                    break;
                }
            }
        }
        return flg;
    }

    /***
     * 指定したホスト又はIPアドレスへUDPメッセージを送信
     * @param hst 送り先
     * @param send_tmp 送信文字列
     * @return 送信正常 true
     */
    public synchronized static boolean sendMsgCom(String hst, String send_tmp) {

        // Encodes the text, masks it with cryptByte and sends it as one UDP datagram to port_no on
        // the address picked out of hst. true only means the datagram was handed to the socket,
        // because UDP gives no delivery confirmation. synchronized makes concurrent callers send
        // one at a time.
        boolean r_sts = true;
        DatagramSocket dsoc = null;

        // 特定のエンコード
        byte bt[] ;
        // An empty enSet, or a charset name that is not supported, both fall back to the platform
        // default encoding.
        if (ConstGau.enSet.equals("")) {
            bt = send_tmp.getBytes();
        } else {
            try {
                bt = send_tmp.getBytes(ConstGau.enSet);
            } catch (UnsupportedEncodingException e) {
                bt = send_tmp.getBytes();
            }
        }

        // cryptByte changes bt in place, so the masked bytes are the ones sent.
        cryptByte(bt);

        try {
            dsoc = new DatagramSocket();
            // Name resolution happens here, so an unknown host returns false just like a socket
            // error.
            InetAddress ia = InetAddress.getByName(pickupHost(hst));
            DatagramPacket dp = new DatagramPacket(bt, bt.length, ia,
                    ConstGau.port_no);
            dsoc.send(dp);
            // Nulling after close tells the finally block there is nothing left to close.
            dsoc.close();
            dsoc = null;
        } catch (Exception e) {
            r_sts = false;
        } finally {
            try {
                if (dsoc != null) {
                    dsoc.close();
                }
            } catch (Exception e) {
            }
        }
        return r_sts;
    }

    /***
     * 指定したホスト又はIPアドレスへUDPメッセージを送信<br>
     * カンマ区切りで複数指定可能
     * @param hst 送り先ホスト又はIPアドレス
     * @param send_tmp 送信文字列
     * @return 送信正常 true
     */
    public static boolean sendMsg(String hst, String send_tmp) {

        // Returns false if any target fails or is missing from adr_list. A target missing from
        // adr_list is still sent to but gets an olive notice; a failed send gets a red notice
        // built from msg.adrsendno with the target filled in.
        boolean ret_flg = true;
        // ユーザー直接記述
        if (hst.indexOf(',') < 0) {
            if (sendMsgCom(hst, send_tmp)) {
                //送信正常しかしユーザリストにホスト登録がない場合の注意メッセージ
                if (!adr_check(hst)) {
                    String str = "[" + hst
                            + ConstGau.rbd.getString("msg.kidouno");
                    PacketGau.msgTxt(str, 0, "olive", 1, 0);
                    ret_flg = false;
                }
            } else {
                PacketGau.msgTxt(UtilGau.rbdReplace("msg.adrsendno",hst), 0,
                        "red", 0, 0);
                ret_flg = false;
            }
        } else {
            //カンマ区切りで複数送信
            StringTokenizer st = new StringTokenizer(hst, ",");
            while (st.hasMoreTokens()) {
                String sr = st.nextToken();
                if (sendMsgCom(sr, send_tmp)) {
                    //ユーザリストにホスト登録がない場合の注意メッセージ
                    if (!adr_check(sr)) {

                        String str = "[" + sr
                                + ConstGau.rbd.getString("msg.kidouno");
                        PacketGau.msgTxt(str, 0, "olive", 1, 0);
                        ret_flg = false;
                    }
                } else {
                    PacketGau.msgTxt(UtilGau.rbdReplace("msg.adrsendno",sr), 0,"red", 0, 0);
                    ret_flg = false;
                }
            }
        }
        return ret_flg;
    }

    /***
     * GAUに助けを送ります<br>
     * GAUユーザリストの全員にUDPメッセージを送信
     * @param send_tmp 送信文字列
     * @return 送信正常 true
     */
    public static boolean sendMsgAll(String send_tmp) {
        // Sends to every adr_list entry except those that point at this machine, newest first.
        // Returns false if the list is empty, if no entry was eligible, or if any target failed or
        // drew a notice.
        boolean ret_flg = true;
        String str2 = "red";
        String host;
        String display;
        String str = null;
        String ip;

        // リストに登録されたユーザー全員に送信
        if (ConstGau.adr_list.size() > 0) {
            int eln = 0;
            int len = ConstGau.adr_list.size();
            for (int ii = 0; ii < len; ii++) {
                //名前が登録順のため逆順で送信
                str = (String) ConstGau.adr_list.get(len - 1 - ii);
                host = str.substring(0, str.indexOf(':'));
                ip = str.substring(str.indexOf(':') + 1, str.lastIndexOf(':'));
                display = str.substring(str.lastIndexOf(':') + 1, str.length());

                if (host.equals("")) {
                    host = ip;
                }
                if (display.equals("")) {
                    if (host.equals("")) {
                        display = ip;
                    } else {
                        display = host;
                    }
                }

                // 自ホスト、自IPには送信しない
                if ((!ConstGau.my_host.equals(host))
                        && (!ConstGau.my_host.equals(ip))
                        && !ConstGau.my_ip.equals(ip)
                        && !ip.equals("127.0.0.1")) {

                    // The name field is what gets sent to when it is present, so a named entry
                    // depends on that name resolving. The host field is used here only for the
                    // self check.
                    if (sendMsgCom(host, send_tmp)) {
                        if (adr_check(host)) {
                        } else {
                            str = "[" + display
                                    + ConstGau.rbd.getString("msg.kidouno");
                            PacketGau.msgTxt(str, 0, "olive", 1, 0);

                            ret_flg = false;
                        }
                    } else {
                        PacketGau.msgTxt(
                                UtilGau.rbdReplace("msg.adrsendno",display), 0,
                                str2, 0, 0);
                        ret_flg = false;
                    }
                    // eln counts every entry that passed the self check, whether or not its send
                    // worked.
                    eln++;
                }
            }
            // A list that holds only this machine's own entries ends with the same msg.gauno
            // notice as an empty list.
            if (eln == 0) {
                PacketGau.msgTxt(ConstGau.rbd.getString("msg.gauno"), 0, "red", 0, 0);
                ret_flg = false;
            }
        } else {
            PacketGau.msgTxt(ConstGau.rbd.getString("msg.gauno"), 0, "red", 0, 0);
            ret_flg = false;
        }
        return ret_flg;
    }

    /**
     * 指定したホスト又はIPアドレスへPOPUP送信を行います
     * @param hst 送り先IPアドレス又はホスト名
     * @param st 送信文字列
     * @return 送信正常 true
     */
    public static boolean popMsg(String hst, String st) {
        // For each comma-separated target, runs the external command 'net send <host> <words...>'
        // and shows each non-empty output line in green. If starting the process or reading its
        // output throws, that target gets a red notice and the result becomes false.
        boolean ret_flg = true;

        StringTokenizer stk = new StringTokenizer(hst, ",");
        String ip;
        while (stk.hasMoreTokens()) {
            ip = UtilGau.pickupHost(stk.nextToken());
            try {
                // The message is split on whitespace into separate arguments, so runs of spaces,
                // tabs and newlines between words are lost. cmd is sized as 3 plus the word count
                // to hold the words after the three fixed arguments.
                StringTokenizer mt = new StringTokenizer(st);
                String[] cmd = new String[3 + mt.countTokens()];
                cmd[0] = "net";
                cmd[1] = "send";
                cmd[2] = ip;
                for (int jj = 3; mt.hasMoreTokens(); jj++) {
                    cmd[jj] = mt.nextToken();
                }
                // exec with an array passes the arguments directly, with no shell. The loop below
                // reads standard output until the process closes it; the exit code is never
                // checked.
                Process p = Runtime.getRuntime().exec(cmd);

                String line = null;
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(p.getInputStream()));

                while ((line = br.readLine()) != null) {
                    if ((line != null) && (!line.equals(""))) {
                        PacketGau.msgTxt(line, 0, "green", 0, 0);
                    }
                }
                br.close();

            } catch (Exception e) {
                PacketGau.msgTxt(UtilGau.rbdReplace("msg.adrpopno",ip), 0, "red", 0, 0);
                ret_flg = false;
            }
        }
        return ret_flg;
    }

    /**
     * 指定バイトのところで文字列をカットします
     * @param str 処理対象文字列
     * @param len バイト数(見かけ)
     * @return String カット後の文字列
     */
    public static String lengthCut(String str, int len) {


        // Cuts str to at most len display columns. A char counts 2 when it is at or below 0x19 or
        // at or above 0x80, except those in 0xFF61..0xFF9F, which count 1, as other ASCII does.
        // Example: 'aあb' with len 2 keeps 'a' (1 column), then 'あ' would bring the total to 3 > 2,
        // so 'a' is returned. null, empty text, or a len smaller than the first char's width all
        // give ''.
        int cnt = 0;
        int bycnt = 0;
        if (str == null) {
            return "";
        }else if (str.equals("")){
        	return "";
        }
        int sr_len = str.length();
        if (sr_len == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        while (cnt < sr_len) {
            if (((str.charAt(cnt) <= 0x19) || (str.charAt(cnt) >= 0x80))
                    && ((str.charAt(cnt) < 0xff61) || (str.charAt(cnt) > 0xff9f))) {
                bycnt += 2;
            } else {
                bycnt += 1;
            }

            //1バイト(見かけ)が指定以上切り出し終了
            if (bycnt > len) {
                break;
            }
            sb.append(str.charAt(cnt));
            cnt++;
        }
        return sb.toString();
    }

    /***
     * 英語数値記号変換用
     * @param ch 処理対象文字
     * @return URLに使える英数記号なら true
     */
    private static boolean charCheck(char ch) {

        // The characters allowed inside a detected URL. htmlChg ends a link at the first character
        // not in this set, such as a space, a quote, '<', '(' or any non-ASCII char.
        String ce = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+-_@.~:;/?=%&#";
        boolean ff = false;
        for (int i = 0; i < ce.length(); i++) {
            if (ce.charAt(i) == ch) {
                ff = true;
                break;
            }
        }
        return ff;
    }

    /***
     * HTML文字列処理
     * @param str 処理対象文字列
     * @return String HTML文字変換後文字列
     */
    public static String htmlChg(String str) {
        StringBuffer sb = new StringBuffer();
        String sub_str = "";

        if (str == null || str.equals("")) {
            return "";
        }

        int len = str.length();
        int s_ch = 0;
        int p_ch = 0;
        int ee = 0;

        while (str.length() > s_ch) {
            // p_ch is relative to s_ch, so s_ch + p_ch is the absolute start of the match. Only
            // the literal 'http' is searched for, so 'https' and any word starting with 'http'
            // both qualify.
            p_ch = str.substring(s_ch, len).indexOf("http");
            if (p_ch >= 0) {
                sb.append(str.substring(s_ch, s_ch + p_ch));
                ee = 0;
                for (int i = s_ch + p_ch; i < len; i++) {
                    if (!charCheck(str.charAt(i))) {
                        ee = i;
                        break;
                    }
                }
                // ee stays 0 only when no non-URL character follows, because the scan starts on an
                // 'h', which always passes charCheck. In that case the link runs to the end of the
                // string.
                if (ee == 0) {
                    ee = len;
                }
                sub_str = str.substring(s_ch + p_ch, ee);
                sb.append("<a href=\"");
                sb.append(sub_str);
                sb.append("\">");
                sb.append(sub_str);
                sb.append("</a>");
                // Resuming at ee ends the loop when the last link reaches the end of the text,
                // since s_ch then equals len.
                s_ch = ee;
            } else {
                if (s_ch < len) {
                    sb.append(str.substring(s_ch, len));
                }
                break;
            }
        }

        String sr = sb.toString();
        StringBuffer sb2 = new StringBuffer();
        // brEscape turns each CR and each LF into its own <br>, so a CR LF pair gives two breaks.
        sb2.append(brEscape(sr));
        sb2.append("<br>");
        return sb2.toString();
    }

    /***
     * 文字飾り処理
     * @param str 処理対象文字列
     * @return String 飾り処理を行った文字列
     */
    public static String fontChg(String str) {
        // Accepts the form '/tag/tag... body': a leading slash, tag names separated by '/', one
        // space, then the body. Recognised tags are b, i, u, big, small and sixteen color names.
        // If the form is not met, or no tag is recognised, str comes back unchanged. Example:
        // '/b/red hi' gives '<font color=red><b>hi</b></font>'.
        if (str == null || str.equals("")) {
            return "";
        }

        if (!str.substring(0, 1).equals("/")) {
            return str;
        }

        int len = str.length();
        // The shortest accepted text looks like '/b x': a slash, a tag, a space and a body. idx <
        // 2 rejects a space placed right after the slash.
        if (len < 4) {
            return str;
        }

        int idx = str.indexOf(" ");
        if (idx < 2) {
            return str;
        }

        String tag = str.substring(1, idx);
        // A space with no body after it leaves the text unchanged.
        if (len == idx + 1) {
            return str;
        }

        String body = str.substring(idx + 1, len);
        String stag = null;
        int modsize = 0;
        int bold = 0;
        int italic = 0;
        int under = 0;
        String colo = "";

        java.util.StringTokenizer st = new java.util.StringTokenizer(tag, "/");
        while (st.hasMoreTokens()) {
            stag = st.nextToken();
            if (stag.equals("b")) {
                bold = 1;
            } else if (stag.equals("i")) {
                italic = 1;
            } else if (stag.equals("u")) {
                under = 1;
            } else if (stag.equals("big")) {
                // The first big or small jumps to +2 or -2, and each later one moves one step,
                // clamped at +7 and -7. '/big/big x' gives size=+3, and '/big/small x' gives
                // size=+1.
                if (modsize == 0) {
                    modsize = 2;
                } else if (modsize < 7) {
                    modsize++;
                }
            } else if (stag.equals("small")) {
                if (modsize == 0) {
                    modsize = -2;
                } else if (modsize > -7) {
                    modsize--;
                }
            } else if (stag.equals("red")) {
                // When several colors appear, the last one wins.
                colo = stag;
            } else if (stag.equals("blue")) {
                colo = stag;
            } else if (stag.equals("green")) {
                colo = stag;
            } else if (stag.equals("gray")) {
                colo = stag;
            } else if (stag.equals("purple")) {
                colo = stag;
            } else if (stag.equals("maroon")) {
                colo = stag;
            } else if (stag.equals("fuchsia")) {
                colo = stag;
            } else if (stag.equals("lime")) {
                colo = stag;
            } else if (stag.equals("olive")) {
                colo = stag;
            } else if (stag.equals("yellow")) {
                colo = stag;
            } else if (stag.equals("navy")) {
                colo = stag;
            } else if (stag.equals("teal")) {
                colo = stag;
            } else if (stag.equals("aqua")) {
                colo = stag;
            } else if (stag.equals("silver")) {
                colo = stag;
            } else if (stag.equals("black")) {
                colo = stag;
            } else if (stag.equals("white")) {
                colo = stag;
            } else {
            }
        }

        if (modsize == 0 && colo.equals("") && bold == 0 && italic == 0
                && under == 0) {
            return str;
        }
        StringBuffer sb = new StringBuffer();

        // Size and color share one font element. modsize is appended with its own sign, so -2
        // comes out as size=-2.
        if (modsize != 0 || !colo.equals("")) {
            sb.append("<font ");
            if (modsize > 0) {
                sb.append("size=+");
                sb.append(modsize);
                sb.append(" ");
            } else if (modsize < 0) {
                sb.append("size=");
                sb.append(modsize);
                sb.append(" ");
            }
            if (!colo.equals("")) {
                sb.append("color=");
                sb.append(colo);
            }
            sb.append(">");
        }

        if (bold != 0) {
            sb.append("<b>");
        }
        if (italic != 0) {
            sb.append("<i>");
        }
        if (under != 0) {
            sb.append("<u>");
        }

        // Closing tags are written in reverse order of the opening tags, so the elements nest.
        sb.append(body);
        if (under != 0) {
            sb.append("</u>");
        }
        if (italic != 0) {
            sb.append("</i>");
        }
        if (bold != 0) {
            sb.append("</b>");
        }

        if (modsize != 0 || !colo.equals("")) {
            sb.append("</font>");
        }
        return sb.toString();
    }

    /***
     * HTMLタグエスケープ
     * @param str HTMLタグ出力不可の文字列
     * @return String HTMLタグエスケープ済みの文字列
     */
    public static String htmlEscape(String str) {
        // With tag_flg on, only double quotes are escaped, so markup the user types passes
        // through. With it off, '<', '>' and the double quote are escaped. Every other character,
        // including '&', is copied unchanged.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            if (ConstGau.tag_flg) {
                //html出力可の場合
                switch (str.charAt(i)) {
                    case '"':
                        sb.append("&quot;");
                        break;
                    default:
                        sb.append(str.charAt(i));
                }
            } else {
                //html出力不可の場合
                switch (str.charAt(i)) {
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                    default:
                        sb.append(str.charAt(i));
                }
            }
        }
        return sb.toString();
    }

    /***
     * 改行を<BR>に置換します
     * @param str 置換対象文字列
     * @return String 置換結果文字列
     */
    private static String brEscape(String str) {
        // Replaces each CR and each LF separately. The method is private, and htmlChg is its only
        // caller here.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
                case '\r':
                    sb.append("<br>");
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                default:
                    sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }


    /***
     * ホストを含む文字列をホストもしくは、IPだけに
     * @param hst 処理対象文字列
     * @return String ホスト又はIP
     */
    public synchronized static String pickupHost(String hst) {
        String ip = "";
        if (hst.indexOf(',') >= 0) {
            ip = hst;
        } else {
            int st = hst.indexOf('{');
            int end = hst.indexOf('}');
            if (st > 0 && st < end) {
                ip = hst.substring(st + 1, end);
            } else {
                if (hst.indexOf(':') >= 0) {
                    ip = hst.substring(0, hst.indexOf(':'));
                } else {
                    ip = hst;
                }
            }
        }
        return ip;
    }

    /***
     * 単純プレースホルダ 1つの場合
     * @param key 処理対象（リソースのキー）
     * @param str 置換文字列
     * @return String 置換結果文字列
     */
    public synchronized static String rbdReplace(String key, String str) {
        // Replaces only the first '{0}' in the resource text for key. The text must contain '{0}',
        // since indexOf would return -1 and StringBuffer.replace rejects a negative start.
        // Apostrophes and other MessageFormat syntax have no special meaning here.
        StringBuffer sb = new StringBuffer();
        sb.append(ConstGau.rbd.getString(key));
        int ii = sb.indexOf("{0}");
        sb.replace(ii, ii+3, str);

        return sb.toString();
    }

    /***
     * 単純プレースホルダ2つの場合
     * @param key 処理対象（リソースのキー）
     * @param str1 置換文字列
     * @param str2 置換文字列
     * @return String 置換結果文字列
     */
    public synchronized static String rbdReplace(String key, String str1, String str2) {
        // Each placeholder is replaced once, '{0}' first and then '{1}', and both must appear in
        // the resource text. The search for '{1}' runs over the text after str1 has been put in.
        StringBuffer sb = new StringBuffer();
        sb.append(ConstGau.rbd.getString(key));
        int ii = sb.indexOf("{0}");
        sb.replace(ii, ii+3, str1);
        int jj = sb.indexOf("{1}");
        sb.replace(jj, jj+3, str2);

        return sb.toString();
    }

    /***
     * 時刻表示関数 HH:mm で返します
     * @return String 時間
     */
    public synchronized static String timeHm() {
        // The pattern ends with a space, so the result looks like '09:05 ', on a 24-hour clock.
        String dt = "";
        Date d = Calendar.getInstance().getTime();

        SimpleDateFormat df = new SimpleDateFormat("HH:mm ");
        dt = df.format(d);
        return dt;
    }

    /***
     * ユーザー色番号を変換します
     * @param a_cod ユーザー色番号文字
     * @return String 色名（html）
     */
    public synchronized static String userColorChg(char a_cod) {
        // Maps the one-character code kept in usr_color to an HTML color. '0' to '9' and 'a' to
        // 'f' give sixteen named colors, 'g' gives a hex value, and any other char gives black.
        String ret_str = "";
        switch (a_cod) {
            case '0':
                ret_str = "black";
                break;
            case '1':
                ret_str = "red";
                break;
            case '2':
                ret_str = "blue";
                break;
            case '3':
                ret_str = "green";
                break;
            case '4':
                ret_str = "gray";
                break;
            case '5':
                ret_str = "purple";
                break;
            case '6':
                ret_str = "maroon";
                break;
            case '7':
                ret_str = "fuchsia";
                break;
            case '8':
                ret_str = "lime";
                break;
            case '9':
                ret_str = "olive";
                break;
            case 'a':
                ret_str = "yellow";
                break;
            case 'b':
                ret_str = "navy";
                break;
            case 'c':
                ret_str = "teal";
                break;
            case 'd':
                ret_str = "aqua";
                break;
            case 'e':
                ret_str = "silver";
                break;
            case 'f':
                ret_str = "white";
                break;
            case 'g':
                ret_str = "#ff4500";
                break;
            default:
                ret_str = "black";

        }
        return ret_str;
    }

    /**
     * パスワードで配列を暗号化します
     * @param b_array 対象のbyte配列
     * @return 暗号結果
     */
    public synchronized static byte[] cryptByte(byte[] b_array) {
        // With an empty passKey the bytes come back untouched. Otherwise the SHA digest of the
        // UTF-8 passKey seeds a SHA1PRNG generator, and its output, as long as the array, is XORed
        // into b_array in place. Because x^m^m equals x, running the same mask over a received
        // packet restores the text when both sides share the passKey and the generator gives the
        // same stream for the same seed.
        if(!ConstGau.passKey.equals("")){
        	byte[] b_r = b_array;
            try {
                byte[] mask = new byte[b_array.length];
                MessageDigest digest = MessageDigest.getInstance("SHA");
                byte[] passRaw = ConstGau.passKey
                        .getBytes("UTF8");
                byte[] digestValue = digest.digest(passRaw);

                // A new generator is created on every call, so no generator state carries over
                // from one packet to the next.
                SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
                rand.setSeed(digestValue);
                rand.nextBytes(mask);
                for(int ii=0; ii<b_array.length; ii++){
                    b_array[ii]=(byte)(b_array[ii]^mask[ii]);
                }
            } catch (UnsupportedEncodingException e) {
            	b_array = b_r;
            } catch (NoSuchAlgorithmException e1) {
            	b_array = b_r;
            }
        }
        return b_array;
    }
    /**
     * 画像ファイルをGAUの画像格納ディレクトリにコピーします
     * @param path コピー元ファイルパス
     * @return 保存時ファイル名
     */
    public synchronized static String imgSave(String path){
        // Copies an image into ConstGau.saveimg and returns the name it was saved under. Returns
        // '' when the path has four characters or fewer, the extension is not one of the image
        // ones, the image fails to load, the copy wrote no bytes, or anything throws. Images wider
        // than imgsize are scaled and re-encoded as JPEG; others are copied byte for byte.
        String r_nm="";
        FileOutputStream fout2 = null;
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        try {
            int ii = path.length();
            if(ii>4){
                // Only the last five characters are checked, lower-cased. '.jpg', '.png', '.jpe'
                // and '.gif' must start after index 0 of that window, while '.jpeg' fills it
                // exactly and is therefore tested with >= 0. Example: 'x.PNG' gives 'x.png', with
                // '.png' at index 1.
                String hz_nm = path.substring(ii-5, ii).toLowerCase();
                if(hz_nm.indexOf(".jpg")>0 || hz_nm.indexOf(".jpeg")>=0  || hz_nm.indexOf(".png")>0  || hz_nm.indexOf(".jpe")>0  || hz_nm.indexOf(".gif")>0){
                    r_nm="";
                    // The saved name is the last path segment, split on the platform separator.
                    StringTokenizer st = new StringTokenizer(path,File.separator);
                    while(st.hasMoreTokens()){
                        r_nm=st.nextToken();
                    }

                    Image im = new ImageIcon(path).getImage();
                    // A width that is not positive means the image could not be loaded, and the
                    // result is ''.
                    if(im.getWidth(null)>0){
                        int ww= im.getWidth(null);
                        int hh= im.getHeight(null);
                        int nw=ww;
                        int nh=hh;
                        // Scaling keeps the aspect ratio using integer division: 601x401 becomes
                        // 300x200, since 401*300/601 = 200. '.jpg' is appended to the name, so
                        // 'pic.png' is saved as 'pic.png.jpg'.
                        if(ww>imgsize){
                            nw=imgsize;
                            nh=((hh*nw)/ww);
                            r_nm =r_nm+".jpg";
                        }
                        // Looks for a free name: first the plain name, then '(2)name' up to
                        // '(99)name'. If all of them exist, the loop ends and the plain name is
                        // used.
                        int mm=1;
                        String rr2_nm=r_nm;
                        while(mm<100){
                            if(mm>1){
                                rr2_nm = "("+mm+")"+r_nm;
                            }
                            if(new File(ConstGau.saveimg + File.separator+rr2_nm).exists()){
                            }else{
                                if(mm>1){
                                    r_nm = rr2_nm;
                                }
                                break;
                            }
                            mm++;
                        }
                        BufferedImage bi=null;

                        if(ww>imgsize){
                            // TYPE_INT_RGB has no alpha channel, so transparent areas are drawn
                            // over the image's initial black. drawImage scales to nw x nh in a
                            // single call.
                            bi= new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
                            Graphics g = bi.getGraphics();
                            g.drawImage(im, 0, 0, nw, nh, null);
                            g.dispose();
                            im.flush();
                            fout2 = new FileOutputStream(ConstGau.saveimg + File.separator+r_nm);
                            // ここで受け取ったBufferedImageをJPEGにエンコードする
                            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fout2);
                            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
                            // 0.7 is the JPEG quality on a scale from 0 to 1.
                            param.setQuality(0.7f, false);
                            encoder.encode(bi, param);
                            bi.flush();
                            fout2.flush();
                            fout2.close();
                        }else{
                            im.flush();
                            bin = new BufferedInputStream(new FileInputStream(path));
                            bout = new BufferedOutputStream(new FileOutputStream(ConstGau.saveimg+ File.separator+r_nm));
                            int bb=0;
                            long cls=0;
                            // Copies one byte at a time through buffered streams. cls counts the
                            // bytes, so an empty source file yields ''.
                            while ((bb = bin.read()) >= 0) {
                                bout.write(bb);
                                cls++;
                            }

                            bout.flush();
                            bout.close();
                            bin.close();
                            if(cls<=0){
                                r_nm="";
                            }
                        }
                    }else{
                        r_nm="";
                    }
                }else{
                    r_nm="";
                }
            }else{
                r_nm="";
            }
        } catch (Exception e) {
            r_nm="";
        } finally {
            // closes what a failed copy or encoding left open; closing twice does nothing
            try {
                if (fout2 != null) {
                    fout2.close();
                }
                if (bout != null) {
                    bout.close();
                }
                if (bin != null) {
                    bin.close();
                }
            } catch (IOException e) {
            }
        }
        return r_nm;

    }
}
