/*
 * Draws a textured square. init builds a four-vertex strip of side size at the offset, plus
 * texture coordinates. It also uploads a bitmap resource as a linearly filtered texture. draw
 * binds that texture and draws the strip without indices. Call setOffset before init to have any
 * effect. init needs a current GL context.
 */
package org.rensanor.netlab.liquidhourglass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

class myGLTextureShape extends myGLShape {
	private int[] textures = new int[1];
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	
	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}
	public void init(GL10 gl, Context context, int resourceId, float size)
	{
		/* Geometry */
		float square[] = {
				0.0f,0.0f,
				0.0f,1.0f,
				1.0f,0.0f,
				1.0f,1.0f
			};
		_dimensions = 2;
		// t runs opposite to y. So the first row of the bitmap, placed at t=0 by texImage2D, lands
		// on the y=size edge.
		float textureCoords[] = {
				0.0f,1.0f,
				0.0f,0.0f,
				1.0f,1.0f,
				1.0f,0.0f
			};
		for(int i=0; i < square.length; i+=_dimensions)
		{
			square[i]=offsetX+square[i]*size;
		}
		
		for(int i=1; i < square.length; i+=_dimensions)
		{
			square[i]=offsetY+square[i]*size;
		}
		
		_drawmode = GL10.GL_TRIANGLE_STRIP; 
		// The four vertices are drawn with glDrawArrays, so no index buffer is needed.
		nrVertici = square.length / _dimensions;
		ByteBuffer vtmp = ByteBuffer.allocateDirect(square.length*32/8);
		vtmp.order(ByteOrder.nativeOrder());
		bufferVertici = vtmp.asFloatBuffer();
		bufferVertici.put(square);
		bufferVertici.position(0);
		
		ByteBuffer ttmp = ByteBuffer.allocateDirect(textureCoords.length*32/8);
		ttmp.order(ByteOrder.nativeOrder());
		textureBuffer = ttmp.asFloatBuffer();
		textureBuffer.put(textureCoords);
		textureBuffer.position(0);
		
		Bitmap _bm = BitmapFactory.decodeResource(context.getResources(), resourceId);
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, _bm, 0);
		// The pixels are already in the GL texture, so the bitmap is freed.
		_bm.recycle();

	}
	
    @Override
	public void draw(GL10 gl)
	{
	    // Leaves the vertex array and GL_TEXTURE_2D enabled and the front face CW. Only the
	    // texture coordinate array is switched off again.
	    gl.glFrontFace(GL10.GL_CW);
	    gl.glVertexPointer(_dimensions, GL10.GL_FLOAT, 0, bufferVertici);
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glEnable(GL10.GL_TEXTURE_2D);
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);	    
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, nrVertici);
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
