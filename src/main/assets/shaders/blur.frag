#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
// blur direction: (1, 0) horizontal, (0, 1) vertical
uniform vec2 dir;
// blur radius in pixels
uniform float radius;
// size of the texture along the blur direction, in pixels
uniform float resolution;

void main() {
    vec2 stepSize = dir * (radius / resolution);
    vec4 sum = vec4(0.0);
    sum += texture2D(u_texture, v_texCoords - 4.0 * stepSize) * 0.0162162162;
    sum += texture2D(u_texture, v_texCoords - 3.0 * stepSize) * 0.0540540541;
    sum += texture2D(u_texture, v_texCoords - 2.0 * stepSize) * 0.1216216216;
    sum += texture2D(u_texture, v_texCoords - 1.0 * stepSize) * 0.1945945946;
    sum += texture2D(u_texture, v_texCoords) * 0.2270270270;
    sum += texture2D(u_texture, v_texCoords + 1.0 * stepSize) * 0.1945945946;
    sum += texture2D(u_texture, v_texCoords + 2.0 * stepSize) * 0.1216216216;
    sum += texture2D(u_texture, v_texCoords + 3.0 * stepSize) * 0.0540540541;
    sum += texture2D(u_texture, v_texCoords + 4.0 * stepSize) * 0.0162162162;
    gl_FragColor = v_color * sum;
}
