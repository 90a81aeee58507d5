/*
 * Holds one audio clip. An empty name stops and drops the clip, any other name loads it as a file
 * URL, and a load failure leaves nothing to play.
 */
package ralmedor;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

public class SoundGau {
	private AudioClip audio_clip=null;

	public void   setSound(String fname)
	{
		try
		{
			if (fname.equals(""))
			{
				if (audio_clip != null)
				{
					audio_clip.stop();
				}
				audio_clip=null;
			}
			else
			{
				audio_clip = Applet.newAudioClip(new URL("file:"+fname));
			}
		}
		catch(Exception ee)
		{
			audio_clip=null;
		}
	}

	public void   playSound()
	{
		if (audio_clip!=null)
		{
			audio_clip.play();
		}
	}
}
