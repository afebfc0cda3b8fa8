package com.fenlatix;

import javax.media.ding3d.Texture;

/**
 * Job carrying the texture to initialise.
 */
public class GLES20InitTextureJob extends GLES20Job {

	private Texture texture;

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}
	
}
