/*
 * A file chooser with a 100x150 preview beside the list that shows a scaled copy of whichever file
 * is selected.
 */
package ralmedor;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

public class ImageChooserGau extends JFileChooser
{
	public ImageChooserGau(String curdir)
	{
		super(curdir);
		setAccessory(new ImageFilePreview(this));
	}
	static class ImageFilePreview extends JLabel implements PropertyChangeListener
	{
		ImageIcon icon = null;

		ImageFilePreview(JFileChooser fc)
		{
			setPreferredSize(new Dimension(100,150));
			fc.addPropertyChangeListener(this);
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			if (e.getPropertyName() == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)
			{
				try
				{
					File selection = (File)e.getNewValue();
					String pth = selection.getAbsolutePath();

					Image pcimg = new ImageIcon(pth).getImage();
					int w = pcimg.getWidth(PacketGau.frame);
					int h = pcimg.getHeight(PacketGau.frame);
					int nw=w;
					int nh=h;

					// Only images wider than 100 pixels are shrunk, keeping the aspect ratio:
					// 400x300 becomes 100x75. Narrower images are drawn at full size.
					if (w > 100)
					{
						nw=100;
						nh=h * nw / w;
					}
					Image rimg = createImage(nw,nh);
					rimg.getGraphics().drawImage(pcimg,0,0,nw,nh,this);
					setIcon(new ImageIcon(rimg));
				}
				catch(Exception ee)
				{
					// Any failure, such as a cleared selection with a null new value, shows a
					// blank 100x150 image instead.
					Image noimg = createImage(100,150);
					setIcon(new ImageIcon(noimg));
				}

			}
		}
	}
}
