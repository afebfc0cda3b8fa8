// Phong shading, fragment stage: ambient plus diffuse light per fragment. A texture replaces the
// diffuse colour (only its alpha is kept); the emissive colour is added on top.
precision mediump float;

uniform vec4 uMaterialDiffuseColor;
uniform vec4 uMaterialEmissiveColor;
uniform float uTextured;
uniform sampler2D sTexture;
uniform float uDiffuse_light;
uniform float uAmbient_light;
uniform float uLight_brightness;
uniform vec4 uAbient_light_color;

varying vec3 vNormal;
varying vec3 vLightDir;
varying vec2 vTexCoord;

void main() {
	vec4 base = uMaterialDiffuseColor;
	if (uTextured > 0.5) {
		base = texture2D(sTexture, vTexCoord) * vec4(1.0, 1.0, 1.0, uMaterialDiffuseColor.a);
	}
	float nl = 0.0;
	if (dot(vNormal, vNormal) > 0.0) {
		nl = max(dot(normalize(vNormal), normalize(vLightDir)), 0.0);
	}
	vec3 rgb = base.rgb * (uAmbient_light * uAbient_light_color.rgb + uDiffuse_light * nl) * uLight_brightness
			+ uMaterialEmissiveColor.rgb;
	gl_FragColor = vec4(rgb, base.a);
}
