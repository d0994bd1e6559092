uniform mat4 uMVPMatrix;
uniform vec3 mLightPos;
attribute vec4 vPosition;
attribute vec4 a_Color;
attribute vec3 a_normal;
varying vec4 v_Color;
void main() {
    float diffuse = max(dot(normalize(a_normal), normalize(mLightPos - vPosition.xyz)), 0.2);
    v_Color = vec4(a_Color.rgb * diffuse, a_Color.a);
    gl_Position = uMVPMatrix * vPosition;
}
