precision mediump float;
uniform sampler2D s_texture;
varying vec2 v_texCoord;
varying float v_diffuse;
void main() {
    vec4 color = texture2D(s_texture, v_texCoord);
    gl_FragColor = vec4(color.rgb * v_diffuse, color.a);
}
