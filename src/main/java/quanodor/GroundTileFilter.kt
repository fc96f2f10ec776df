/*
 * Paints a two-tone checkerboard of 36-pixel squares in window coordinates without sampling any
 * texture, using a vertex stage that only passes positions through.
 */
package quanodor

open class GroundTileFilter : GlShaderProgram() {

    private val className = javaClass.simpleName
    private val filterName = "GroundTile"

    /**
     * Only aPosition is read, and it is written unchanged, so positions must already be in clip
     * space.
     */
    private val vertexShader = """
            precision mediump float;
            
            attribute vec4 aPosition;
            
            void main()
            {
                gl_Position = aPosition;
            }
        """

    /**
     * The shader takes gl_FragCoord modulo 72 on each axis. Where both remainders are at most 36,
     * or both are at least 36, the pixel gets 248/255 grey; otherwise it gets 218/255. Example:
     * pixel (40, 10) has remainders 40 and 10, which is a mixed pair, so it gets 218/255.
     */
    private val fragmentShader = """
            precision mediump float;

            void main()
            {
                vec2 xy = gl_FragCoord.xy;
                vec4 finalColor = vec4(1.0, 0.0, 0.0, 1.0);
                vec4 color0 = vec4(vec3(248.0/255.0), 1.0);
                vec4 color1 = vec4(vec3(218.0/255.0), 1.0);
                float rx = mod(xy.x, 72.0);
                float ry = mod(xy.y, 72.0);
                if ((rx<=36.0 && ry<=36.0) || (rx>=36.0&& ry>=36.0)) {
                    finalColor = color0;
                } else {
                    finalColor = color1;
                }
                gl_FragColor = finalColor;
            }
        """

    override fun getName(): String {
        return className
    }

    override fun getLabel(): String {
        return filterName
    }

    override fun getVertexSource(): String {
        return vertexShader
    }

    override fun getFragmentSource(): String {
        return fragmentShader
    }
}
