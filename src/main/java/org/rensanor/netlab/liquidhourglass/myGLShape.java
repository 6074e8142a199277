/*
 * Holds one 2D shape as direct vertex and index buffers and draws it with glDrawElements.
 * initSquare and initCircle fill the buffers and set the default draw mode, which draw uses unless
 * a mode is passed. draw does not enable the vertex array client state, so the caller must.
 */
package org.rensanor.netlab.liquidhourglass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

class myGLShape {
	protected ShortBuffer bufferIndici;
	protected FloatBuffer bufferVertici;
	protected FloatBuffer textureBuffer;
	
	protected int _dimensions=2;
	protected int _drawmode=GL10.GL_LINE_LOOP;
	
	protected int nrVertici;
	
	/* Initializers */
	private void creaBuffers(float vert[], short ind[]) {
		// nrVertici is the index count handed to glDrawElements.
		nrVertici = ind.length;
		// The vertex buffer.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vert.length * 32 / 8); // 4 bytes
        																  // per
        																  // float
        vbb.order(ByteOrder.nativeOrder());
        bufferVertici = vbb.asFloatBuffer();

        // The index buffer.
        ByteBuffer ibb = ByteBuffer.allocateDirect(ind.length * 16/ 8); // 2
        																// bytes
        																// per
        																// short
        ibb.order(ByteOrder.nativeOrder());
        bufferIndici = ibb.asShortBuffer();

        // Put data into buffers.
        bufferVertici.put(vert);
        bufferIndici.put(ind);

        // Rewind buffers...
        bufferVertici.position(0);
        bufferIndici.position(0);
        		
	}
	
	public void initSquare(float x, float y, float size)
	{
		float coords[] = {
				0.0f,1.0f,
				0.0f,0.0f,
				1.0f,0.0f,
				1.0f,1.0f
			};
		// Scales the unit square by size, then moves it. For example, x=1, y=2, size=3 gives
		// corners (1,2) to (4,5).
		for(int i=0; i < coords.length; i+=2)
		{
			coords[i]=x+coords[i]*size;
		}
		
		for(int i=1; i < coords.length; i+=2)
		{
			coords[i]=y+coords[i]*size;
		}
		
		_dimensions = 2;
		_drawmode = GL10.GL_TRIANGLES;
		// Triangles 0-1-2 and 0-2-3 cover the square.
		short idx[] = {0,1,2,0,2,3};
		creaBuffers(coords, idx);

	}
	public void initCircle(float radius, int points)
	{
		initCircle(0.0f, 0.0f, radius, points);
	}
	public void initCircle(float x, float y, float radius, int points)
	{
		float coord[] = new float[points*2]; 
		for(short i=0;i<points;i++)
		{
			// Angle 0 puts the first point at (x, y+radius). sin on x and cos on y step the points
			// round from there.
			double alpha = 2.0f*Math.PI*((double)i/(double)points);
			coord[i*2] = (float)Math.sin(alpha)*radius+x;
			coord[i*2+1] = (float)Math.cos(alpha)*radius+y;
		}
		// The indices and the loop counter are shorts, so points must fit in a short.
		short ind[] = new short[points];
		for(short i=0;i<points;i++)
		{
			ind[i]=i;
		}
		_drawmode = GL10.GL_LINE_LOOP;
		creaBuffers(coord, ind);
	}
	
	/* Rendering */
	
	public void draw(GL10 gl) {
		draw(gl, _drawmode);
	}
	public void draw(GL10 gl, int drawmode) {
		gl.glVertexPointer(_dimensions, GL10.GL_FLOAT, 0, bufferVertici);
		gl.glDrawElements(drawmode,nrVertici, GL10.GL_UNSIGNED_SHORT,bufferIndici);
	}	
}
