/*
 * Copies received files out of the savefile folder into a folder the user chose, then deletes each
 * temporary copy. ConstGau.save_list holds the target folder at index 0 and file names after it.
 * When done, the thread empties the list and clears PacketGau.fileSaveGau, even if nothing was
 * copied.
 */
package ralmedor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FileSaveGau extends Thread
{
	public void run()
	{
		if (ConstGau.save_list.size() > 0)
		{
			String savedir=(String)ConstGau.save_list.get(0);

			for(int ii=0; ii<ConstGau.save_list.size(); ii++)
			{
				String fname = (String)ConstGau.save_list.get(ii);

				// Index 0 is the target folder, not a file.
				if (ii == 0)
				{
					continue;
				}

				String saveto=ConstGau.savefile+java.io.File.separator+fname;
				String saveon=savedir+java.io.File.separator+fname;

				// Saving into the savefile folder itself would copy a file onto itself, so that
				// entry is skipped.
				if (saveto.equals(saveon))
				{
					continue;
				}
				ConstGau.recvDir = savedir;
				BufferedInputStream  bis=null;
				BufferedOutputStream bos=null;
				try
				{
					boolean writeFg=true;
					File ff = new File(saveon);

					if (ff.exists())
					{
						// A null result from com_dialog skips this file and leaves the existing
						// one.
						if (PacketGau.com_dialog(1,ConstGau.rbd.getString("title.fsavew"),UtilGau.rbdReplace("msg.fsavew",savedir,UtilGau.lengthCut(fname,30)),"",null) == null)
						{
							writeFg=false;
						}
					}
					if (writeFg)
					{
						bis = new BufferedInputStream(new FileInputStream(saveto));
						bos = new BufferedOutputStream(new FileOutputStream(saveon));
						long                 fsize=0;
						int                  ch;

						while ((ch=bis.read()) >= 0)
						{
							bos.write(ch);
							fsize++;
						}
						bos.flush();
						PacketGau.msgTxt(UtilGau.rbdReplace("msg.fsave",saveon,fsize+""),0,"green",0,0);
						bos.close();
						bos=null;
						bis.close();
						bis=null;
						// The temporary copy is deleted only after the whole copy succeeded, so a
						// failed copy keeps the file in savefile.
						File fl = new File(saveto);
						if (fl.exists())
						{
							if (!fl.delete())
							{
								PacketGau.msgTxt(UtilGau.rbdReplace("msg.fdelerr",saveto),0,"red",0,0);
							}
						}
					}
				}
				catch(Exception ee)
				{
					PacketGau.msgTxt(UtilGau.rbdReplace("msg.fsaveerr",fname),0,"red",0,0);
				}
				finally
				{
					// closes what a failed copy left open
					try
					{
						if (bos != null)
						{
							bos.close();
						}
						if (bis != null)
						{
							bis.close();
						}
					}
					catch(Exception ce)
					{
					}
				}
			}
		}
		ConstGau.save_list=new ArrayList();
		PacketGau.fileSaveGau=null;
	}
}
