// Phong shading, vertex stage: passes the eye-space normal and light direction on to the
// fragment stage. The light direction is computed here in highp, because the sun position in
// uLightVector is far beyond the mediump range.
uniform mat4 uMVPMatrix;
uniform mat4 uMVMatrix;
uniform vec4 uLightVector;

attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec2 aTextureCoord;

varying vec3 vNormal;
varying vec3 vLightDir;
varying vec2 vTexCoord;

void main() {
	vec4 eye = uMVMatrix * vec4(aPosition, 1.0);
	vNormal = (uMVMatrix * vec4(aNormal, 0.0)).xyz;
	vLightDir = normalize(uLightVector.xyz - eye.xyz);
	vTexCoord = aTextureCoord;
	gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
}
