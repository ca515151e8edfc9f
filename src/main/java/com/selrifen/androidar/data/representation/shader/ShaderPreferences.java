/*
 * Global, mutable rendering options kept in static enum fields. The defaults are high shadow
 * quality, the PCF shadow method, hardware shadow sampling and vertex lighting. Any code can
 * reassign them, so readers see the latest value.
 */
package com.selrifen.androidar.data.representation.shader;

public class ShaderPreferences {
	
	public enum SHADOW_QUALITY_ENUM
	{
		LOW,MEDIUM,HIGH
	} 
	public static SHADOW_QUALITY_ENUM SHADOW_QUALITY=SHADOW_QUALITY_ENUM.HIGH;
	
	public enum SHADOW_METHOD_ENUM
	{
		POINT_SAMPLE,PCF,FOURSAMPLEPCF,FOURSAMPLEPCFPOISSON,PCFOPTIMIZED
	}
	public static SHADOW_METHOD_ENUM SHADOW_METHOD=SHADOW_METHOD_ENUM.PCF;
	
	public enum SHADOW_SAMPLER
	{
		SOFTWARE,HARDWARE
	}
	public static SHADOW_SAMPLER SHADOW_SAMPLE_METHOD=SHADOW_SAMPLER.HARDWARE;

	public enum LIGHTING_MODEL_ENUM
	{
		VERTEX_LIGHTING,PER_PIXEL
	}
	public static LIGHTING_MODEL_ENUM LIGHTING_MODEL=LIGHTING_MODEL_ENUM.VERTEX_LIGHTING;
	
	
	
}
