uniform mat4 uMVPMatrix;
attribute vec4 vPosition;
attribute vec4 a_Color;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;
void main() {
    v_texCoord = a_texCoord;
    gl_Position = uMVPMatrix * vPosition;
}
