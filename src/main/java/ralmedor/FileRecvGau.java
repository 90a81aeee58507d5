/*
 * Runs a listener thread that accepts connections one at a time on ConstGau.port_no and stores
 * each incoming file in the savefile folder. Each connection opens with a 124-byte header passed
 * through UtilGau.cryptByte: 3 bytes of group, 1 of colour, 20 of sender name and 100 of file
 * name, followed by the file body. Headers from another group are dropped, and results are posted
 * as HTML through PacketGau.msgTxt.
 */
package ralmedor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class FileRecvGau extends Thread
{
	/**
	 * Escapes the five HTML-special characters so host and file names can go into message markup
	 * and link attributes; for example a<b becomes a&lt;b.
	 */
	static String htmlText(String str)
	{
		StringBuffer sb = new StringBuffer();
		for (int ii = 0; ii < str.length(); ii++)
		{
			char ch = str.charAt(ii);
			switch (ch)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	// the sender's host name, or its IP when the name is local or does not resolve
	static String senderHost(InetAddress addr)
	{
		// getHostName does a reverse lookup and returns the IP text when that fails; a name that
		// does not resolve forward again is also replaced by the IP.
		String host=addr.getHostName();
		String ip = addr.getHostAddress();

		if (host.equals("127.0.0.1") || host.indexOf("localhost") >= 0)
		{
			host = ip;
		}
		if (!host.equals(ip))
		{
			try
			{
				InetAddress.getByName(host);
			}
			catch(UnknownHostException uhe)
			{
				host = ip;
			}
		}
		return host;
	}

	public void run()
	{
		ServerSocket serv_sock=null;
		Socket       sock=null;
		BufferedOutputStream bos=null;

		try
		{
			serv_sock = new ServerSocket(ConstGau.port_no);

			// The inner handlers catch every Exception, so this loop keeps running, and only a
			// failure to open the server socket reaches the outer handlers.
			for(;;)
			{
				try
				{
					sock = serv_sock.accept();

					BufferedInputStream bis = new BufferedInputStream(sock.getInputStream());

					byte[] titleBt=new byte[124];
					String grpstr;
					String host;
					String fname;
					char   user_color;
					int    ii;
					int    ch;

					// Reads byte by byte until 124 bytes arrive or the stream ends; a short header
					// leaves its tail as zero bytes.
					ii=0;
					while (ii < 124)
					{
						ch = bis.read();
						if (ch < 0)
						{
							break;
						}
						titleBt[ii]=(byte)(ch & 0xff);
						ii++;
					}
					UtilGau.cryptByte(titleBt);
					try
					{
						// With no charset set, JISAutoDetect guesses the encoding; an unsupported
						// charset name falls to the catch, which uses the platform default.
						if (ConstGau.enSet.equals(""))
						{
							grpstr = new String(titleBt,0,3,"JISAutoDetect");
							user_color = new String(titleBt,3,1,"JISAutoDetect").charAt(0);
							host = new String(titleBt,4,20,"JISAutoDetect").trim();
							fname = new String(titleBt,24,100,"JISAutoDetect").trim();
						}
						else
						{
							grpstr = new String(titleBt,0,3,ConstGau.enSet);
							user_color = new String(titleBt,3,1,ConstGau.enSet).charAt(0);
							host = new String(titleBt,4,20,ConstGau.enSet).trim();
							fname = new String(titleBt,24,100,ConstGau.enSet).trim();
						}
					}
					catch(Exception ee)
					{
						grpstr = new String(titleBt,0,3);
						user_color = new String(titleBt,3,1).charAt(0);
						host = new String(titleBt,4,20).trim();
						fname = new String(titleBt,24,100).trim();
					}
					// On a group mismatch the body is never read and the socket is just closed.
					if (grpstr.equals(ConstGau.group))
					{
						// keep the received name inside the save folder
						fname = new File(fname).getName();
						if (host.equals(""))
						{
							host=senderHost(sock.getInetAddress());
						}
						String senduser;

						senduser="<font color=" + UtilGau.userColorChg(user_color) + ">"
								+ htmlText(host) +"</font>";
						String file_name=fname;

						// Picks the first free name: the plain name, then "(2)name" up to
						// "(99)name". If report.txt exists and (2)report.txt does not, the file is
						// saved as (2)report.txt.
						for (ii=1; ii < 100; ii++)
						{
							if (ii > 1)
							{
								file_name="(" + ii + ")" + fname;
							}
							File fp=new File(ConstGau.savefile+java.io.File.separator+file_name);

							if (fp.exists())
							{
								continue;
							}
							else
							{
								if (ii > 1)
								{
									fname=file_name;
								}
								break;
							}
						}
						bos = new BufferedOutputStream(new FileOutputStream(ConstGau.savefile+java.io.File.separator+fname));
						long fsize=0;
						// Copies until the sender closes the connection, counting bytes for the
						// report.
						while ((ch=bis.read()) >= 0)
						{
							bos.write(ch);
							fsize++;
						}
						bos.flush();
						bis.close();
						bis=null;
						bos.close();
						bos=null;
						sock.close();
						String fnameHtml = htmlText(fname);
						// A zero-byte transfer is reported in red without a link, though the empty
						// file stays on disk.
						if (fsize != 0)
						{
							StringBuffer link = new StringBuffer();
							link.append("<a href=\"");
							link.append("file:");
							link.append(fnameHtml);
							link.append("\">");
							link.append(fnameHtml);
							link.append("</a>");
							if (ConstGau.time_flg)
							{
								PacketGau.msgTxt(UtilGau.timeHm() + senduser + UtilGau.rbdReplace("msg.filerecv",link.toString(),fsize + ""),0,"",0,2);
							}
							else
							{
								PacketGau.msgTxt(senduser + UtilGau.rbdReplace("msg.filerecv",link.toString(),fsize + ""),0,"",0,2);
							}
							// An empty string from imgSave means no thumbnail; otherwise its
							// result is used as a file name under saveimg and shown as an image
							// linked to the received file.
							if (ConstGau.imgView)
							{
								String imgfl=UtilGau.imgSave(ConstGau.savefile+java.io.File.separator+fname);

								if (!imgfl.equals(""))
								{
									link = new StringBuffer();
									link.append("<a href=\"");
									link.append("file:");
									link.append(fnameHtml + "/");
									link.append("\">");
									link.append("<img src=\"");
									link.append("file:");
									link.append(ConstGau.saveimg);
									link.append("/");
									link.append(imgfl);
									link.append("\"");
									link.append(" border=0>");
									link.append("</a>");
									PacketGau.msgTxt(link.toString(),0,"",0,0);
								}
							}
						}
						else
						{
							PacketGau.msgTxt(senduser + UtilGau.rbdReplace("msg.filerecvno",fnameHtml,fsize + ""),0,"red",0,0);
						}
					}
					else
					{
						sock.close();
						sock=null;
					}
				}
				catch(java.net.SocketException soe)
				{
					PacketGau.msgTxt(ConstGau.rbd.getString("msg.frsockerr"),0,"red",0,0);
				}
				catch(java.io.IOException ioe)
				{
					PacketGau.msgTxt(ConstGau.rbd.getString("msg.frioerr"),0,"red",0,0);
				}
				catch(Exception exp)
				{
					PacketGau.msgTxt(ConstGau.rbd.getString("msg.frerr"),0,"red",0,0);
				}
				finally
				{
					try
					{
						// closes the file of a receive that failed midway
						if (bos != null)
						{
							bos.close();
							bos=null;
						}
						if (sock != null)
						{
							sock.close();
							sock=null;
						}
					}
					catch(Exception ce)
					{
					}
				}
			}
		}
		catch(java.net.SocketException soe)
		{
			// Reached when the server socket cannot open, for example when the port is already
			// bound; the message names the port.
			PacketGau.msgTxt(UtilGau.rbdReplace("msg.fporterr",ConstGau.port_no+""),0,"red",0,0);
		}
		catch(java.io.IOException ioe)
		{
			PacketGau.msgTxt(ConstGau.rbd.getString("msg.frioerr"),0,"red",0,0);
		}
		catch(Exception exp)
		{
			PacketGau.msgTxt(ConstGau.rbd.getString("msg.frerr"),0,"red",0,0);
		}
		finally
		{
			try
			{
				// Runs whenever the listener ends, posting the restart message before releasing
				// the sockets.
				PacketGau.msgTxt(ConstGau.rbd.getString("msg.restart"),0,"red",0,0);
				if (sock != null)
				{
					sock.close();
					sock=null;
				}
				if (serv_sock != null)
				{
					serv_sock.close();
					serv_sock=null;
				}
			}
			catch(Exception ce)
			{
			}
		}
	}
}
