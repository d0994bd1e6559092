uniform mat4 uMVPMatrix;
uniform vec3 mLightPos;
attribute vec4 vPosition;
attribute vec4 a_Color;
attribute vec2 a_texCoord;
attribute vec3 a_normal;
varying vec2 v_texCoord;
varying float v_diffuse;
void main() {
    v_texCoord = a_texCoord;
    v_diffuse = max(dot(normalize(a_normal), normalize(mLightPos - vPosition.xyz)), 0.2);
    gl_Position = uMVPMatrix * vPosition;
}
