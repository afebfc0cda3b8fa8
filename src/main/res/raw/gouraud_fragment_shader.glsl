// Gouraud shading, fragment stage: applies the per-vertex light. A texture replaces the diffuse
// colour (only its alpha is kept); nearly transparent fragments (foliage cut-outs) are discarded.
precision mediump float;

uniform vec4 uMaterialDiffuseColor;
uniform vec4 uMaterialEmissiveColor;
uniform float uTextured;
uniform sampler2D sTexture;

varying vec3 vLight;
varying vec2 vTexCoord;

void main() {
	vec4 base = uMaterialDiffuseColor;
	if (uTextured > 0.5) {
		base = texture2D(sTexture, vTexCoord) * vec4(1.0, 1.0, 1.0, uMaterialDiffuseColor.a);
	}
	if (base.a < 0.1) {
		discard;
	}
	gl_FragColor = vec4(base.rgb * vLight + uMaterialEmissiveColor.rgb, base.a);
}
