// POI icons and the position marker: textured quads without lighting.
uniform mat4 uMVPMatrix;

attribute vec3 aPosition;
attribute vec2 aTextureCoord;

varying vec2 vTexCoord;

void main() {
	vTexCoord = aTextureCoord;
	gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
}
