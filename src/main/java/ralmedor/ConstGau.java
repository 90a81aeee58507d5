/*
 * Static settings and shared state with no methods. The file send, receive and save threads read
 * these fields, and FileSendGau and FileSaveGau also replace the two work lists.
 */
package ralmedor;

import java.util.ArrayList;
import java.util.ResourceBundle;

public final class ConstGau
{
	static final short sr_len   = 2816;
	static final String  logfilenm = "gaulog.txt";
	static final String  savefile  = "tmp";
	static final String  saveimg   = "img";
	static String  passKey;
	/**
	 * An empty value makes the receiver decode with JISAutoDetect and the sender encode with the
	 * platform default charset.
	 */
	static String     enSet;
	static int        port_no;
	static String     broadcast;
	static String     group;
	static String     my_host;
	static String     my_ip;
	static String     host_nm;
	static ArrayList  host_list;
	static ArrayList  adr_list;
	/**
	 * Entries are "host,path" strings, which FileSendGau splits at the first comma.
	 */
	static volatile ArrayList  send_list;
	/**
	 * Element 0 is the target folder and the rest are names of files in savefile.
	 */
	static volatile ArrayList  save_list;
	static String     skin_nm;
	static boolean log_flg,time_flg,sendnm_flg;
	static byte    pop_flg;
	static volatile String  strqk;
	static String  co;
	static char    usr_color;
	static boolean file_recv;
	static String  browser;
	static String  sendDir;
	static String  recvDir;
	static String  htmlMsg;
	static String  name;
	static byte    fontsize;
	static String  fonttype;
	static boolean gau_flg;
	static boolean imgView;
	static String  recvSound;
	static String  startSound;
	static String  endSound;
	static boolean start_flg;
	static boolean reply_flg;
	static boolean tag_flg;
	static ResourceBundle rbd;
	static String  gauLocale;
}
