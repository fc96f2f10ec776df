/*
 * Draws each point as a sprite textured from uTexture0. It uses the same pixel-to-clip vertex
 * mapping as PointFilter, but takes the point size from uSize.
 */
package quanodor

open class PointSpriteFilter : GlShaderProgram() {

    private val className = javaClass.simpleName

    private val programName = "PointSpriteV0"

    private val vertexSource = """
            precision highp float;
            
            attribute vec4 aPosition;
            uniform float uWidth;
            uniform float uHeight;
            uniform float uSize;
            uniform int uUpDownFlip;

            void main()
            {
                vec2 originXY = aPosition.xy;
                if (uUpDownFlip > 0) originXY.y = uHeight - originXY.y;
                vec2 xy = 2.0*originXY/vec2(uWidth, uHeight)-vec2(1.0);
                gl_Position.xy = xy;
                gl_Position.zw = vec2(0.0, 1.0);
                gl_PointSize = uSize;
            }
        """

    /**
     * gl_PointCoord runs from 0 to 1 across the point sprite, so the whole texture is stretched
     * over each square point of uSize pixels; this only takes effect when points are drawn.
     */
    private val fragmentSource = """
            precision highp float;
            uniform sampler2D uTexture0;
            
            void main()
            {
                vec4 color = texture2D(uTexture0, gl_PointCoord);
                vec4 color1 = vec4(0.0, 0.0, 1.0, 1.0);
                gl_FragColor = mix(color, color1, 0.0);
            }
        """

    override fun getName() = className

    override fun getLabel() = programName

    override fun getVertexSource() = vertexSource

    override fun getFragmentSource() = fragmentSource

}
