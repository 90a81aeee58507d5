package ralmedor;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SoundChooserGau extends JFileChooser
{
	public SoundChooserGau(String curdir)
	{
		super(curdir);
		// folders and the sound files SoundGau can play
		setAcceptAllFileFilterUsed(false);
		setFileFilter(new FileNameExtensionFilter("*.wav *.au *.aif *.aiff *.mid", "wav", "au", "aif", "aiff", "mid"));
	}
}
