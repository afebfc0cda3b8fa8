package com.fenlatix;

import javax.media.ding3d.Texture;

/**
 * Job carrying the texture to delete.
 */
public class GLES20DeleteTextureJob extends GLES20Job {

	private Texture texture;

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}
	
}
