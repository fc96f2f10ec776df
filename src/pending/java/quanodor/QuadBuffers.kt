/*
 * Holds one full-viewport quad for GLES 2.0: construction copies the vertex arrays into native
 * buffers and uploads them into four buffer objects, and draw activates the shader, points its
 * position, texture and flipped-texture attributes at the native buffers, issues an indexed
 * triangle draw, then resets attribute, buffer and texture state. Construction must run on a
 * thread with a current GL context, because init issues GL calls at once.
 */
package quanodor

import android.opengl.GLES20
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * A utility class for creating and managing quad vertex buffers.
 * Supports both regular and flipped texture coordinates.
 */
class QuadBuffers {
    private val positionBuffer: FloatBuffer = BufferFactory.createFloatBuffer(POSITIONS)
    private val texCoordsBuffer: FloatBuffer = BufferFactory.createFloatBuffer(TEX_COORDS)
    private val flipTexCoordsBuffer: FloatBuffer = BufferFactory.createFloatBuffer(FLIP_TEX_COORDS)
    private val indexBuffer: ShortBuffer = BufferFactory.createShortBuffer(INDICES)

    /**
     * Byte sizes for glBufferData use four bytes per float and two per short, so the 12 position
     * floats take 48 bytes and the 8 texture floats 32.
     */
    private val positionByteSize: Int = positionBuffer.capacity() * 4
    private val texCoordsByteSize: Int = texCoordsBuffer.capacity() * 4
    private val flipTexCoordsByteSize: Int = flipTexCoordsBuffer.capacity() * 4
    private val indexByteSize: Int = indexBuffer.capacity() * 2
    /**
     * Buffer object names stay 0 until uploadBuffers fills them from a single glGenBuffers call.
     */
    private var positionVboId: Int = 0
    private var texCoordsVboId: Int = 0
    private var flipTexCoordsVboId: Int = 0
    private var indexVboId: Int = 0

    init {
        uploadBuffers()
    }

    private fun uploadBuffers() {
        val vbos = IntArray(4)
        GLES20.glGenBuffers(4, vbos, 0)
        positionVboId = vbos[0]
        texCoordsVboId = vbos[1]
        flipTexCoordsVboId = vbos[2]
        indexVboId = vbos[3]

        // Each buffer is bound before glBufferData because the upload targets whatever is bound
        // there; GL_STATIC_DRAW marks the data as set once and drawn many times.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionVboId)
        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER,
            positionByteSize,
            positionBuffer,
            GLES20.GL_STATIC_DRAW
        )

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordsVboId)
        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER,
            texCoordsByteSize,
            texCoordsBuffer,
            GLES20.GL_STATIC_DRAW
        )

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, flipTexCoordsVboId)
        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER,
            flipTexCoordsByteSize,
            flipTexCoordsBuffer,
            GLES20.GL_STATIC_DRAW
        )

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexVboId)
        GLES20.glBufferData(
            GLES20.GL_ELEMENT_ARRAY_BUFFER,
            indexByteSize,
            indexBuffer,
            GLES20.GL_STATIC_DRAW
        )

        // setting all back to 0
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        // Unbinding both targets makes later glVertexAttribPointer calls read client memory rather
        // than offsets into a bound buffer.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
    }


    /**
     * Draws the quad using the provided shader
     */
    fun draw(shader: Shader2) {
        // The program must be in use first so the attribute setup and draw apply to this shader.
        shader.use()


        // Set vertex attributes

        positionBuffer.position(0)
        // Each buffer is rewound so GL reads from its first element; positions take 3 floats per
        // vertex, and stride 0 means tightly packed.
        GLES20.glEnableVertexAttribArray(shader.positionLocation())
        GLES20.glVertexAttribPointer(
            shader.positionLocation(),
            3,
            GLES20.GL_FLOAT,
            false,
            0,
            positionBuffer
        )

        texCoordsBuffer.position(0)
        // Texture coordinates take 2 floats per vertex, in the same vertex order as the positions.
        GLES20.glEnableVertexAttribArray(shader.texCoordLocation())
        GLES20.glVertexAttribPointer(
            shader.texCoordLocation(),
            2,
            GLES20.GL_FLOAT,
            false,
            0, texCoordsBuffer
        )

        flipTexCoordsBuffer.position(0)
        GLES20.glEnableVertexAttribArray(shader.flippedTexCoordLocation())
        GLES20.glVertexAttribPointer(
            shader.flippedTexCoordLocation(),
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            flipTexCoordsBuffer
        )

        // Using indices
        indexBuffer.position(0)
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES,
            indexBuffer.capacity(),
            GLES20.GL_UNSIGNED_SHORT,
            indexBuffer
        )


        // Clearing buffer bindings, attribute arrays and the 2D texture keeps this draw's state
        // from leaking into the next GL caller.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)

        GLES20.glDisableVertexAttribArray(shader.positionLocation())
        GLES20.glDisableVertexAttribArray(shader.texCoordLocation())
        GLES20.glDisableVertexAttribArray(shader.flippedTexCoordLocation())
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }


    /**
     * Vertices run top-left, top-right, bottom-left, bottom-right in normalized device
     * coordinates, so positions −1..1 cover the viewport, with texture v at 1 on top and 0 at the
     * bottom.
     */
    companion object {
        // Vertex positions for a quad:
        // top-left, top-right, bottom-left, bottom-right
        private val POSITIONS = floatArrayOf(

            -1f, 1f, 0f, // Top left
            1f, 1f, 0f, // Top right
            -1f, -1f, 0f, // Bottom left
            1f, -1f, 0f // Bottom right

        )

        // Regular texture coordinates
        private val TEX_COORDS = floatArrayOf(

            0f, 1f, // Top left
            1f, 1f, // Top right
            0f, 0f, // Bottom left
            1f, 0f // Bottom right
        )

        // Texture coordinates for the flipped attribute
        private val FLIP_TEX_COORDS =
            floatArrayOf(
                0f, 1f, // Top left
                1f, 1f, // Top right
                0f, 0f, // Bottom left
                1f, 0f // Bottom right
            )

        // Vertex indices for drawing as triangles
        private val INDICES = shortArrayOf()
    }
}
