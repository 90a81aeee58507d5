/*
 * A file chooser whose file name is pinned to the localized title.savechg text. The selection
 * always points to that name inside the folder the user is viewing or has clicked in.
 */
package ralmedor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

public class MacChooserGau extends JFileChooser
{
	public MacChooserGau(String curdir)
	{
		super(curdir);
		setSelectedFile(new File(curdir+java.io.File.separator+ConstGau.rbd.getString("title.savechg")));
		new SaveFileSet(this);
	}
	class SaveFileSet implements PropertyChangeListener
	{
		SaveFileSet(JFileChooser fc)
		{
			fc.addPropertyChangeListener(this);
		}
		public void propertyChange(PropertyChangeEvent ebn)
		{
			String snam = ebn.getPropertyName();
			if (snam == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)
			{
				try
				{
					File selection = (File)ebn.getNewValue();
					String pth = selection.getAbsolutePath();
					// Replaces everything after the last separator: picking /home/u/a.txt gives
					// /home/u/ plus the title.savechg text.
					int ll=pth.lastIndexOf(java.io.File.separator);
					pth=pth.substring(0,ll+1) + ConstGau.rbd.getString("title.savechg");
					// Setting the same path again raises no further change event, so this listener
					// does not loop.
					setSelectedFile(new File(pth));
				}
				catch(Exception ine)
				{
				}
			}
			else if (snam == JFileChooser.DIRECTORY_CHANGED_PROPERTY)
			{
				try
				{
					File selection = (File)ebn.getNewValue();
					String pth = selection.getAbsolutePath();
					setSelectedFile(new File(pth+java.io.File.separator+ConstGau.rbd.getString("title.savechg")));
				}
				catch(Exception id)
				{
				}
			}
		}
	}
}
