package com.sun.image.codec.jpeg;

/**
 * Stand-in for the old JDK JPEG codec: the quality to encode with, 0.0 to 1.0.
 */
public class JPEGEncodeParam
{
	float quality = 0.75f;

	/**
	 * forceBaseline is ignored here; the old codec used it to force baseline quantization tables.
	 */
	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = quality;
	}
}
