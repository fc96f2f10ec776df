/*
 * Draws points in solid cyan. The vertex shader takes aPosition in pixels, optionally flips y,
 * maps it to clip space and sets the point size from uPointSize.
 */
package quanodor

open class PointFilter : GlShaderProgram() {

    private val className = javaClass.simpleName

    private val programName = "PointV0"

    /**
     * With uWidth 200, x = 50 maps to 2*50/200 - 1 = -0.5; with uHeight 100 and uUpDownFlip above
     * 0, y = 30 becomes 70 before mapping.
     */
    private val vertexSource = """
            precision highp float;
            
            attribute vec4 aPosition;
            uniform float uWidth;
            uniform float uHeight;
            uniform float uPointSize;
            uniform int uUpDownFlip;

            void main()
            {
                vec2 originXY = aPosition.xy;
                if (uUpDownFlip > 0) originXY.y = uHeight - originXY.y;
                vec2 xy = 2.0*originXY/vec2(uWidth, uHeight)-vec2(1.0);
                gl_Position.xy = xy;
                gl_Position.zw = vec2(0.0, 1.0);
                gl_PointSize = uPointSize;
            }
        """

    private val fragmentSource = """
            precision highp float;
            
            void main()
            {
                gl_FragColor = vec4(0.0, 1.0, 1.0, 1.0);
            }
        """

    override fun getName() = className

    override fun getLabel() = programName

    override fun getVertexSource() = vertexSource

    override fun getFragmentSource() = fragmentSource

}
