/*
 * Listens on the configured UDP port in its own thread, decrypting and decoding each datagram and
 * acting on its first character: 2 unlists the sender, 0 and 4 list it and answer with 3, 3 only
 * lists it, and 1 and 5 list it and show a coloured line. An exception while handling one packet
 * is ignored and the loop waits for the next.
 */
package ralmedor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class RecvGau extends Thread
{
	public void run()
	{
		DatagramSocket dsoc=null;

		try
		{
			dsoc = new DatagramSocket(ConstGau.port_no);
		}
		catch(java.net.SocketException soe)
		{
			PacketGau.msgTxt(UtilGau.rbdReplace("msg.rporterr",ConstGau.port_no+""),0,"red",0,0);
			return;
		}
		byte[] buf=new byte[ConstGau.sr_len];

		for(;;)
		{
			try
			{
				// A fresh packet each time resets its length to the whole shared buffer, and
				// copyOf then keeps only this datagram's bytes, not leftovers from a longer
				// earlier one.
				DatagramPacket dp = new DatagramPacket(buf,buf.length);
				dsoc.receive(dp);
				byte[] bt = UtilGau.cryptByte(Arrays.copyOf(dp.getData(),dp.getLength()));
				String str;
				try
				{
					if (ConstGau.enSet.equals(""))
					{
						str = new String(bt,"JISAutoDetect");
					}
					else
					{
						str = new String(bt,ConstGau.enSet);
					}
				}
				catch(Exception ee)
				{
					str = new String(bt);
				}
				// kind, group, nickname up to the first ':', then the rest
				int  cl = str.indexOf(':');
				// Drops packets with no ':' or one before index 4, and those of other groups:
				// "1XYZbob:0hi" is skipped unless the group in use is XYZ.
				if (cl < 4 || !str.substring(1,4).equals(ConstGau.group))
				{
					continue;
				}
				char   kind = str.charAt(0);
				String nick = str.substring(4,cl);
				String rest = str.substring(cl+1);
				String ip   = dp.getAddress().getHostAddress();
				String host = FileRecvGau.senderHost(dp.getAddress());
				String name = FileRecvGau.htmlText(nick.equals("") ? host : nick);

				if (kind == '2')
				{
					UtilGau.del_adr_list(host,ip);
					if (ConstGau.start_flg)
					{
						PacketGau.msgTxt(UtilGau.rbdReplace("msg.recvend",name),0,"green",0,4);
					}
					continue;
				}
				// 3 answers a notice, 5 is an away reply; neither is answered
				if ("01345".indexOf(kind) < 0 || ((kind == '1' || kind == '5') && rest.equals("")))
				{
					// Kinds 1 and 5 need a colour character, so an empty rest is dropped before
					// the sender is listed.
					continue;
				}
				UtilGau.add_adr_list(host,ip,nick);
				if (kind == '0' || kind == '4')
				{
					UtilGau.sendMsgCom(ip,"3" + ConstGau.group + ConstGau.name + ":");
					if (ConstGau.start_flg && !rest.equals("L"))
					{
						PacketGau.msgTxt(UtilGau.rbdReplace("msg.recvstart",name),0,"green",0,3);
					}
				}
				else if (kind == '1' || kind == '5')
				{
					// The first character of rest picks the colour and the remainder is the text:
					// "0marker one" shows "marker one".
					String line = "<font color=" + UtilGau.userColorChg(rest.charAt(0)) + ">" + name + "</font>"
							+ ConstGau.rbd.getString("const.colon");
					if (kind == '5')
					{
						line = line + ConstGau.rbd.getString("msg.rusurecv");
					}
					if (ConstGau.time_flg)
					{
						line = UtilGau.timeHm() + line;
					}
					PacketGau.msgTxt(line + rest.substring(1),0,"",0,2);
					if (kind == '1')
					{
						if (ConstGau.reply_flg)
						{
							PacketGau.frame.tfAddress.setText(host);
						}
						// A non-empty away text answers each kind 1 with a kind 5, which itself
						// never draws a reply.
						if (!ConstGau.strqk.equals(""))
						{
							UtilGau.sendMsgCom(ip,"5" + ConstGau.group + ConstGau.name + ":" + ConstGau.usr_color + UtilGau.htmlEscape(ConstGau.strqk));
						}
					}
				}
			}
			catch(Exception exp)
			{
			}
		}
	}
}
