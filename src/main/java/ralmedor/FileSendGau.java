/*
 * Sends each file queued in ConstGau.send_list to its host on ConstGau.port_no, using one
 * connection per file. Each connection carries a fixed-layout header passed through
 * UtilGau.cryptByte, followed by the raw file bytes. Only entries for the first entry's host are
 * echoed to the local message view. After each successful send, the frame's address text is added
 * to the host list.
 */
package ralmedor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class FileSendGau extends Thread
{
	public void run()
	{
		Socket sock=null;
		BufferedInputStream bis=null;

		if (ConstGau.send_list.size() > 0)
		{
			String send_host="";

			for(int  ii=0; ii<ConstGau.send_list.size(); ii++)
			{
				String tmp = (String)ConstGau.send_list.get(ii);
				// Splits at the first comma: for "pc1,/home/u/a.txt" the host is pc1 and the path
				// is /home/u/a.txt.
				String host=tmp.substring(0,tmp.indexOf(","));

				if (ii == 0)
				{
					send_host = host;
				}
				String fname=tmp.substring(tmp.indexOf(",")+1,tmp.length());

				try
				{
					sock = new Socket(host,ConstGau.port_no);

					String convstr="";
					// Keeps the last path component, the bare file name, for the header.
					StringTokenizer st = new StringTokenizer(fname,java.io.File.separator);

					while (st.hasMoreTokens())
					{
						convstr=st.nextToken();
					}
					bis = new BufferedInputStream(new FileInputStream(fname));
					BufferedOutputStream bos = new BufferedOutputStream(sock.getOutputStream());

					byte[] titleBt;
					int    cstring=0;
					int    cname=0;
					// Byte lengths are measured in the same charset the header is encoded with, so
					// the padding lands at the byte offsets the receiver splits on.
					if (ConstGau.enSet.equals(""))
					{
						cstring=ConstGau.name.getBytes().length;
						cname=convstr.getBytes().length;
					}
					else
					{
						try
						{
							cstring=ConstGau.name.getBytes(ConstGau.enSet).length;
							cname  =convstr.getBytes(ConstGau.enSet).length;
						}
						catch(UnsupportedEncodingException uee)
						{
							cstring=ConstGau.name.getBytes().length;
							cname  =convstr.getBytes().length;
						}
					}
					// The header is the group, the colour, the name padded to 20 bytes and the
					// file name padded to 100 bytes. With a 3-byte group this matches the
					// receiver's 124-byte layout; a 4-byte name gets 16 spaces. A longer name or
					// file name makes substring throw, and the generic send error is shown.
					String titleStr=ConstGau.group + ConstGau.usr_color + ConstGau.name +
									"                                                                                                    ".substring(0,20-cstring) +
									convstr +
									"                                                                                                    ".substring(0,100-cname);
					if (ConstGau.enSet.equals(""))
					{
						titleBt = titleStr.getBytes();
					}
					else
					{
						try
						{
							titleBt = titleStr.getBytes(ConstGau.enSet);
						}
						catch(UnsupportedEncodingException uee)
						{
							titleBt = titleStr.getBytes();
						}
					}
					bos.write(UtilGau.cryptByte(titleBt));
					int  ch;
					long file_size=0;

					while((ch=bis.read()) >= 0)
					{
						bos.write(ch);
						file_size++;
					}
					bos.flush();
					bis.close();
					bis=null;
					bos.close();
					bos=null;
					sock.close();
					sock=null;
					// The sender is shown as the user name, else the local host name, else "Send".
					if (send_host.equals(host))
					{
						String username="";
						if (!ConstGau.name.equals(""))
						{
							username = ConstGau.name;
						}
						else if (!ConstGau.my_host.equals(""))
						{
							username = ConstGau.my_host;
						}
						else
						{
							username = "Send";
						}
						String senduser="<font color=" + UtilGau.userColorChg(ConstGau.usr_color) + ">"
								+ username +"</font>";

						if (ConstGau.time_flg)
						{
							PacketGau.msgTxt(UtilGau.timeHm() + senduser + UtilGau.rbdReplace("msg.fsendinfo",convstr,file_size + ""),0,"",0,0);
						}
						else
						{
							PacketGau.msgTxt(senduser + UtilGau.rbdReplace("msg.fsendinfo",convstr,file_size + ""),0,"",0,0);
						}
						if (ConstGau.imgView)
						{
							String imgfl=UtilGau.imgSave(fname);

							if (!imgfl.equals(""))
							{
								StringBuffer link = new StringBuffer();
								link.append("<img src=\"");
								link.append("file:");
								link.append(ConstGau.saveimg + "/");
								link.append(imgfl);
								link.append("\""); 
								link.append(">"); 
								PacketGau.msgTxt(link.toString(),0,"",0,0);
							}
						}
					}
					ConstGau.host_nm = PacketGau.frame.tfAddress.getText();
					UtilGau.add_host_list(ConstGau.host_nm);
				}
				catch(java.net.ConnectException ce)
				{
					// ConnectException means nothing accepted the connection on that port at that
					// host.
					PacketGau.msgTxt(UtilGau.rbdReplace("msg.fsendoff",host),0,"red",0,0);
				}
				catch(java.net.UnknownHostException uhe)
				{
					PacketGau.msgTxt(UtilGau.rbdReplace("msg.fsadrno", host),0,"red",0,0);
				}
				catch(Exception exp)
				{
					PacketGau.msgTxt(ConstGau.rbd.getString("msg.fsenderr"),0,"red",0,0);
				}
				finally
				{
					try
					{
						// closes the file of a send that failed midway
						if (bis != null)
						{
							bis.close();
							bis=null;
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
			// The reset happens only when the list held entries; an empty list leaves fileSendGau
			// as it was.
			ConstGau.send_list=new ArrayList();
			PacketGau.fileSendGau=null;
		}
	}
}
