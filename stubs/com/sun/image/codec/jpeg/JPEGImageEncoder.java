package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the old JDK JPEG codec: encodes an image as JPEG to a stream with
 * javax.imageio's JPEG writer, at the quality of the given param.
 */
public class JPEGImageEncoder
{
	private final OutputStream out;

	JPEGImageEncoder(OutputStream out)
	{
		this.out = out;
	}

	/**
	 * bi is ignored here; the old codec built the param from its colour layout.
	 */
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi)
	{
		return new JPEGEncodeParam();
	}

	public void encode(BufferedImage bi, JPEGEncodeParam param) throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam wp = writer.getDefaultWriteParam();
		wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		wp.setCompressionQuality(param.quality);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try
		{
			writer.setOutput(ios);
			writer.write(null, new IIOImage(bi, null, null), wp);
		}
		finally
		{
			ios.close();
			writer.dispose();
		}
	}
}
