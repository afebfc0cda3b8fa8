// Gouraud shading, vertex stage: ambient plus diffuse light per vertex. uNormalMatrix is the
// model-view matrix. Without uLightVector (0) the light sits at the eye. A zero normal (geometry
// without normals) gets ambient light only.
uniform mat4 uMVPMatrix;
uniform mat4 uNormalMatrix;
uniform vec4 uLightVector;
uniform float uDiffuse_light;
uniform float uAmbient_light;
uniform float uLight_brightness;
uniform vec4 uAbient_light_color;

attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec2 aTextureCoord;

varying vec3 vLight;
varying vec2 vTexCoord;

void main() {
	vec4 eye = uNormalMatrix * vec4(aPosition, 1.0);
	vec3 normal = (uNormalMatrix * vec4(aNormal, 0.0)).xyz;
	float nl = 0.0;
	if (dot(normal, normal) > 0.0) {
		vec3 lightDir = normalize(uLightVector.xyz - eye.xyz);
		nl = max(dot(normalize(normal), lightDir), 0.0);
	}
	vLight = (uAmbient_light * uAbient_light_color.rgb + uDiffuse_light * nl) * uLight_brightness;
	vTexCoord = aTextureCoord;
	gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
}
